/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

/** A table that sorts its SortableTableModel by the column whose header is clicked (again: reversed). */
public class SortableTable extends ContextSensitiveTable
{
    private boolean sortable = true;
    private boolean sortingEnabled = true;

    public SortableTable(TableModel model)
    {
        super(model);
        getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (!sortable || !sortingEnabled || !(getModel() instanceof SortableTableModel))
                {
                    return;
                }
                int view = getTableHeader().columnAtPoint(e.getPoint());
                if (view < 0)
                {
                    return;
                }
                int col = convertColumnIndexToModel(view);
                SortableTableModel m = (SortableTableModel) getModel();
                m.sortColumn(col, m.getSortedColumn() != col || !m.isAscending());
            }
        });
    }

    public void setSortable(boolean b) { sortable = b; }
    public boolean isSortable() { return sortable; }
    public void setSortingEnabled(boolean b) { sortingEnabled = b; }
    public boolean isSortingEnabled() { return sortingEnabled; }
}
