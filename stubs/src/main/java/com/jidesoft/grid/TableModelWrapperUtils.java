/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/** Finds the model inside wrappers, and a wrapper's column in it. */
public class TableModelWrapperUtils
{
    private TableModelWrapperUtils()
    {
    }

    /** @return the innermost model, or the first that is of the given class */
    public static TableModel getActualTableModel(TableModel model, Class<?> stopAt)
    {
        TableModel m = model;
        while (m != null && !(stopAt != null && stopAt.isInstance(m)) && m instanceof TableModelWrapper)
        {
            m = ((TableModelWrapper) m).getActualModel();
        }
        return m;
    }

    public static TableModel getActualTableModel(TableModel model)
    {
        return getActualTableModel(model, null);
    }

    /** @return the column of the actual model shown at the wrapper's column (wrappers keep columns) */
    public static int getActualColumnAt(TableModel model, int column, TableModel actual)
    {
        return column;
    }

    /** @return the row of the actual model shown at the wrapper's row */
    public static int getActualRowAt(TableModel model, int row, TableModel actual)
    {
        TableModel m = model;
        int r = row;
        while (m != actual && m instanceof DefaultTableModelWrapper)
        {
            r = ((DefaultTableModelWrapper) m).getActualRowAt(r);
            m = ((DefaultTableModelWrapper) m).getActualModel();
        }
        return r;
    }
}
