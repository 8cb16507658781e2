package com.rennovio.metasys.ui.component.equipmentDefinition;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Moves a block of rows of a table up or down (the order of the points of a definition).
 */
public class MoveableRowTableController
{
    protected final TableModel model;

    public MoveableRowTableController(TableModel model)
    {
        this.model = model;
    }

    /**
     * Moves the rows first..last one place up or down.
     *
     * @return false when the block would leave the table
     */
    public boolean moveContiguousRows(int first, int last, boolean up)
    {
        int delta = up ? -1 : 1;
        if (!(model instanceof DefaultTableModel) || first < 0 || last < first || first + delta < 0
                || last + delta >= model.getRowCount())
        {
            return false;
        }
        ((DefaultTableModel) model).moveRow(first, last, first + delta);
        return true;
    }
}
