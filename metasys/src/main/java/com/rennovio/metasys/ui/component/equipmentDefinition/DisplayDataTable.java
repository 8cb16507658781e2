package com.rennovio.metasys.ui.component.equipmentDefinition;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The points of an equipment definition marked as display data, in the order they show; in edit
 * mode the rows are moved or sorted with the buttons above the table (the points themselves are
 * edited in the point table).
 */
public class DisplayDataTable extends JTable
{
    private static final long serialVersionUID = 1L;

    private boolean editMode;

    public DisplayDataTable()
    {
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setRowHeight(22);
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
        setRowSelectionAllowed(true);
        if (!editMode)
        {
            clearSelection();
        }
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
