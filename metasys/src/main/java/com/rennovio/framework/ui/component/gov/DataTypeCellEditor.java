package com.rennovio.framework.ui.component.gov;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

import com.rennovio.domain.type.AbstractDataType;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.type.DataTypeComponent;

/**
 * Edits the values of a table with the component the map gives for each value; the edit ends in
 * the cell's data type, which the table's model gets back.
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
        if (curComponent instanceof com.rennovio.framework.ui.component.type.CellEditorComponent)
        {
            ((com.rennovio.framework.ui.component.type.CellEditorComponent) curComponent).setCellEditor(this);
        }
        return curComponent;
    }

    /** @return the cell's data type holding the edit (the text or option when the cell holds none) */
    public Object getCellEditorValue()
    {
        return dataType != null ? dataType : DataTypeCellEditorComponentMap.getValue(curComponent);
    }

    /**
     * Sets the typed text or the chosen option into the cell's data type (a data type component has
     * set its own). A text the data type refuses (not taken, or not valid) is not set: the data type
     * keeps its value, the field is marked and editing goes on.
     */
    public boolean stopCellEditing()
    {
        Object v = DataTypeCellEditorComponentMap.getValue(curComponent);
        if (dataType != null && v != null && !(curComponent instanceof DataTypeComponent))
        {
            String old = dataType.getData();
            boolean taken = v instanceof Option ? dataType.setData((Option) v) : dataType.setData(String.valueOf(v));
            boolean duplicate = dataType instanceof AbstractDataType && ((AbstractDataType) dataType).isDuplicate();
            if (!taken || !(dataType.isValid() || duplicate))
            {
                dataType.setData(old);
                if (curComponent instanceof JComponent)
                {
                    ((JComponent) curComponent).setBorder(new LineBorder(Color.RED));
                }
                return false;
            }
        }
        return super.stopCellEditing();
    }

    /** Readies the editing component for the table: its font, and a text field selects its text. */
    protected void prepareCellEditor(JTable table, Component component)
    {
        if (component == null)
        {
            return;
        }
        component.setFont(table.getFont());
        if (component instanceof javax.swing.text.JTextComponent)
        {
            ((javax.swing.text.JTextComponent) component).selectAll();
        }
    }

    /**
     * Ends the edit when the editing component is done: Enter in a text field or a choice in a list
     * stops editing (the value is kept), Escape cancels it.
     */
    protected void addListeners(final JTable table)
    {
        final Component c = curComponent;
        if (c instanceof javax.swing.JTextField)
        {
            javax.swing.JTextField f = (javax.swing.JTextField) c;
            for (java.awt.event.ActionListener l : f.getActionListeners())
            {
                if (l instanceof StopEditing)
                {
                    f.removeActionListener(l);
                }
            }
            f.addActionListener(new StopEditing());
        }
        else if (c instanceof javax.swing.JComboBox)
        {
            javax.swing.JComboBox<?> b = (javax.swing.JComboBox<?>) c;
            for (java.awt.event.ActionListener l : b.getActionListeners())
            {
                if (l instanceof StopEditing)
                {
                    b.removeActionListener(l);
                }
            }
            b.addActionListener(new StopEditing());
        }
        if (c instanceof javax.swing.JComponent)
        {
            javax.swing.JComponent j = (javax.swing.JComponent) c;
            j.getInputMap(javax.swing.JComponent.WHEN_FOCUSED).put(javax.swing.KeyStroke.getKeyStroke("ESCAPE"), "cancelCellEdit");
            j.getActionMap().put("cancelCellEdit", new javax.swing.AbstractAction()
            {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    cancelCellEditing();
                }
            });
        }
    }

    /** Stops the edit when the editing component fires. */
    private final class StopEditing implements java.awt.event.ActionListener
    {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
            stopCellEditing();
        }
    }
}
