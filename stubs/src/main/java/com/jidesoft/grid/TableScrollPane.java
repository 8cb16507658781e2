/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/** A scroll pane around a sortable table of the model. */
public class TableScrollPane extends JScrollPane
{
    private final SortableTable mainTable;

    public TableScrollPane(TableModel model)
    {
        this(model, false);
    }

    /** @param sortable whether to wrap the model in a SortableTableModel when it is not one */
    public TableScrollPane(TableModel model, boolean sortable)
    {
        mainTable = new SortableTable(sortable && !(model instanceof SortableTableModel) ? new SortableTableModel(model) : model);
        setViewportView(mainTable);
    }

    public JTable getMainTable() { return mainTable; }

    public int getRowCount() { return mainTable.getRowCount(); }
}
