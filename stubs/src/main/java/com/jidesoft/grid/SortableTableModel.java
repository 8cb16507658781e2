/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Shows the rows of its model sorted by one column (ascending or descending); columns can be made
 * unsortable.
 */
public class SortableTableModel extends DefaultTableModelWrapper
{
    private final List<Integer> unsortable = new ArrayList<Integer>();
    private int sortColumn = -1;
    private boolean ascending = true;

    public SortableTableModel(TableModel model)
    {
        super(model);
    }

    public void setColumnSortable(int column, boolean sortable)
    {
        if (sortable)
        {
            unsortable.remove(Integer.valueOf(column));
        }
        else if (!unsortable.contains(Integer.valueOf(column)))
        {
            unsortable.add(Integer.valueOf(column));
        }
    }

    public boolean isColumnSortable(int column)
    {
        return !unsortable.contains(Integer.valueOf(column));
    }

    public int getSortedColumn() { return sortColumn; }
    public boolean isAscending() { return ascending; }

    public void sortColumn(int column, boolean ascending)
    {
        if (!isColumnSortable(column))
        {
            return;
        }
        sortColumn = column;
        this.ascending = ascending;
        reindex();
        fireTableDataChanged();
    }

    /** Unsorted, the rows of the model as they stand, also to the model's listeners notified before this one. */
    public int getRowCount()
    {
        return sortColumn < 0 ? model.getRowCount() : super.getRowCount();
    }

    public int getActualRowAt(int row)
    {
        return sortColumn < 0 ? (row >= 0 && row < model.getRowCount() ? row : -1) : super.getActualRowAt(row);
    }

    public void unsort()
    {
        sortColumn = -1;
        reindex();
        fireTableDataChanged();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void reindex()
    {
        super.reindex();
        if (sortColumn < 0 || sortColumn >= model.getColumnCount())
        {
            return;
        }
        List<Integer> rows = new ArrayList<Integer>();
        for (int i : indexes)
        {
            rows.add(Integer.valueOf(i));
        }
        final int col = sortColumn;
        Comparator<Integer> cmp = new Comparator<Integer>()
        {
            public int compare(Integer a, Integer b)
            {
                Object x = model.getValueAt(a.intValue(), col);
                Object y = model.getValueAt(b.intValue(), col);
                if (x == null || y == null)
                {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                if (x instanceof Comparable && x.getClass().isInstance(y))
                {
                    return ((Comparable) x).compareTo(y);
                }
                return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
            }
        };
        Collections.sort(rows, ascending ? cmp : Collections.reverseOrder(cmp));
        for (int i = 0; i < indexes.length; i++)
        {
            indexes[i] = rows.get(i).intValue();
        }
    }
}
