/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A wrapper that shows the rows of its model in the order of an index (row i of the wrapper is
 * row indexes[i] of the model); subclasses rebuild the index when the model changes.
 */
public class DefaultTableModelWrapper extends AbstractTableModel implements TableModelWrapper, TableModelListener
{
    protected final TableModel model;
    protected int[] indexes = new int[0];

    public DefaultTableModelWrapper(TableModel model)
    {
        this.model = model;
        model.addTableModelListener(this);
        identity();
    }

    private void identity()
    {
        indexes = new int[model.getRowCount()];
        for (int i = 0; i < indexes.length; i++)
        {
            indexes[i] = i;
        }
    }

    public TableModel getActualModel() { return model; }

    /** Rebuilds the index: every row of the model in its order. */
    protected void reindex()
    {
        identity();
    }

    /** @return the row of the model shown at this row, or -1 */
    public int getActualRowAt(int row)
    {
        return row >= 0 && row < indexes.length ? indexes[row] : -1;
    }

    /** @return the row that shows this row of the model, or -1 */
    public int getVisualRowAt(int actualRow)
    {
        for (int i = 0; i < indexes.length; i++)
        {
            if (indexes[i] == actualRow)
            {
                return i;
            }
        }
        return -1;
    }

    public int getRowCount() { return indexes.length; }
    public int getColumnCount() { return model.getColumnCount(); }
    public String getColumnName(int c) { return model.getColumnName(c); }
    public Class<?> getColumnClass(int c) { return model.getColumnClass(c); }
    public Object getValueAt(int r, int c) { return model.getValueAt(getActualRowAt(r), c); }
    public boolean isCellEditable(int r, int c) { return model.isCellEditable(getActualRowAt(r), c); }
    public void setValueAt(Object v, int r, int c) { model.setValueAt(v, getActualRowAt(r), c); }

    public void tableChanged(TableModelEvent e)
    {
        reindex();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
        {
            fireTableStructureChanged();
        }
        else
        {
            fireTableDataChanged();
        }
    }
}
