package com.rennovio.framework.ui.component.gov;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import com.rennovio.framework.type.DataType;

/**
 * Edits the values of a table with the component the map gives for each value.
 */
public class DataTypeCellEditor extends AbstractCellEditor implements TableCellEditor
{
    protected DataTypeCellEditorComponentMap eComponentMap;
    protected DataType dataType;
    protected Component curComponent;
    private boolean editMode;
    private boolean configMode;

    public DataTypeCellEditor(DataTypeCellEditorComponentMap map)
    {
        this.eComponentMap = map == null ? new DataTypeCellEditorComponentMap() : map;
    }

    public void setEditMode(boolean editMode) { this.editMode = editMode; }
    public boolean isEditMode() { return editMode; }
    public void setConfigMode(boolean configMode) { this.configMode = configMode; }
    public boolean isConfigMode() { return configMode; }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        dataType = value instanceof DataType ? (DataType) value : null;
        curComponent = eComponentMap.getComponent(dataType);
        return curComponent;
    }

    public Object getCellEditorValue()
    {
        return DataTypeCellEditorComponentMap.getValue(curComponent);
    }
}
