/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** A table that can size its columns to their content and show grouped (nested) column headers. */
public class JideTable extends JTable
{
    private boolean columnAutoResizable;

    public JideTable()
    {
        super();
    }

    public JideTable(TableModel model)
    {
        super(model);
    }

    public void setColumnAutoResizable(boolean b)
    {
        columnAutoResizable = b;
        if (b)
        {
            TableUtils.autoResizeAllColumns(this);
        }
    }

    public boolean isColumnAutoResizable() { return columnAutoResizable; }

    /** Puts a header that can show column groups above the column names (or the plain one back). */
    public void setNestedTableHeader(boolean nested)
    {
        if (nested == getTableHeader() instanceof NestedTableHeader)
        {
            return;
        }
        setTableHeader(nested ? new NestedTableHeader(getColumnModel()) : new CellStyleTableHeader(getColumnModel()));
    }

    protected javax.swing.table.JTableHeader createDefaultTableHeader()
    {
        return new CellStyleTableHeader(columnModel);
    }
}
