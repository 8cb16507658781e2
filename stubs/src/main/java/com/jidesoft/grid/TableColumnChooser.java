/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Hides and shows the columns of a table by their model index. */
public class TableColumnChooser
{
    private static final String HIDDEN = "TableColumnChooser.hidden";

    private TableColumnChooser()
    {
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, TableColumn> hidden(JTable table)
    {
        Object o = table.getClientProperty(HIDDEN);
        if (!(o instanceof Map))
        {
            o = new TreeMap<Integer, TableColumn>();
            table.putClientProperty(HIDDEN, o);
        }
        return (Map<Integer, TableColumn>) o;
    }

    /** Hides the column of the model index (every column showing it, should the table have rebuilt its columns). */
    public static void hideColumn(JTable table, int modelIndex)
    {
        TableColumnModel cm = table.getColumnModel();
        for (int i = cm.getColumnCount() - 1; i >= 0; i--)
        {
            TableColumn c = cm.getColumn(i);
            if (c.getModelIndex() == modelIndex)
            {
                hidden(table).put(Integer.valueOf(modelIndex), c);
                cm.removeColumn(c);
            }
        }
    }

    /**
     * @param viewIndex where to put it back, or -1 for its place by model index
     */
    public static void showColumn(JTable table, int modelIndex, int viewIndex)
    {
        TableColumn c = hidden(table).remove(Integer.valueOf(modelIndex));
        if (c == null)
        {
            return;
        }
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++)
        {
            if (cm.getColumn(i).getModelIndex() == modelIndex)
            {
                // the table rebuilt its columns from the model since: it shows this one already
                return;
            }
        }
        cm.addColumn(c);
        int target = viewIndex;
        if (target < 0)
        {
            target = 0;
            while (target < cm.getColumnCount() - 1 && cm.getColumn(target).getModelIndex() < modelIndex)
            {
                target++;
            }
        }
        cm.moveColumn(cm.getColumnCount() - 1, Math.min(target, cm.getColumnCount() - 1));
    }

    public static void showAllColumns(JTable table)
    {
        for (Integer i : new TreeMap<Integer, TableColumn>(hidden(table)).keySet())
        {
            showColumn(table, i.intValue(), -1);
        }
    }

    public static boolean isVisibleColumn(JTable table, int modelIndex)
    {
        return !hidden(table).containsKey(Integer.valueOf(modelIndex));
    }
}
