/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Shows the rows of its model that no filter leaves out (when filters are applied): a row is left out
 * when shouldBeFiltered says so, or when a filter rejects the value of any of its cells.
 */
public class FilterableTableModel extends DefaultTableModelWrapper implements IFilterableTableModel
{
    private final List<AbstractTableRowFilter<?>> filters = new ArrayList<AbstractTableRowFilter<?>>();
    private boolean applied;

    public FilterableTableModel(TableModel model)
    {
        super(model);
    }

    public void addFilter(AbstractTableRowFilter<?> filter)
    {
        filters.add(filter);
    }

    public void setFiltersApplied(boolean applied)
    {
        this.applied = applied;
        refresh();
    }

    public boolean isFiltersApplied() { return applied; }

    public void refresh()
    {
        reindex();
        fireTableDataChanged();
        fireIndexChanged(0);
    }

    /**
     * Called after the rows were filtered again (the row indexes changed without a change of the
     * wrapped model); subclasses follow up, e.g. recount the rows shown.
     */
    protected void fireIndexChanged(int propertyChangeType)
    {
    }

    /** Subclasses leave out rows of the model by their own rule. */
    protected boolean shouldBeFiltered(int actualRow)
    {
        return false;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private boolean filtered(int row)
    {
        if (shouldBeFiltered(row))
        {
            return true;
        }
        for (AbstractTableRowFilter f : filters)
        {
            for (int c = 0; c < model.getColumnCount(); c++)
            {
                if (f.isValueFiltered(model.getValueAt(row, c)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    protected void reindex()
    {
        if (!applied || model == null)
        {
            super.reindex();
            return;
        }
        List<Integer> rows = new ArrayList<Integer>();
        for (int r = 0; r < model.getRowCount(); r++)
        {
            if (!filtered(r))
            {
                rows.add(Integer.valueOf(r));
            }
        }
        indexes = new int[rows.size()];
        for (int i = 0; i < indexes.length; i++)
        {
            indexes[i] = rows.get(i).intValue();
        }
    }
}
