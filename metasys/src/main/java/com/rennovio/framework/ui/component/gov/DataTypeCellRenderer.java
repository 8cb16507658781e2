package com.rennovio.framework.ui.component.gov;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;

/**
 * Shows the values of a table: a data type through its component, other values as text; modified
 * values stand out in edit mode.
 */
public class DataTypeCellRenderer implements TableCellRenderer
{
    protected DataTypeCellRendererComponentMap dtcrComponentMap;
    private boolean editMode;
    private boolean configMode;
    /** Labels in cells are aligned to the top (multi-line rows). */
    protected boolean alignLabels;
    private boolean alternatingBackground = true;
    private boolean renderColumnZero = true;
    private final JLabel plain = new JLabel();

    public DataTypeCellRenderer(DataTypeCellRendererComponentMap map)
    {
        this.dtcrComponentMap = map == null ? new DataTypeCellRendererComponentMap() : map;
        plain.setOpaque(true);
    }

    public void setEditMode(boolean editMode) { this.editMode = editMode; }
    public boolean isEditMode() { return editMode; }
    public void setConfigMode(boolean configMode) { this.configMode = configMode; }
    public boolean isConfigMode() { return configMode; }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
    {
        Component c;
        if (value instanceof DataType)
        {
            c = dtcrComponentMap.getComponent((DataType) value);
        }
        else
        {
            plain.setText(value == null ? "" : String.valueOf(value));
            c = plain;
        }
        if (c instanceof javax.swing.JComponent)
        {
            updateRendererComponent((javax.swing.JComponent) c, table, value, row, column, isSelected);
        }
        else
        {
            c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            c.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        }
        return c;
    }

    /**
     * Colours a cell's component: selection colours, a modified value (while editing) on a light
     * yellow, other rows alternating when isAlternatingBackground().
     */
    public void updateRendererComponent(javax.swing.JComponent c, JTable table, Object value, int row, int column,
            boolean isSelected)
    {
        c.setOpaque(true);
        Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();
        if (!isSelected && editMode && value instanceof DataType && ((DataType) value).isModified())
        {
            bg = new Color(0xFFF3B0);
        }
        else if (!isSelected && alternatingBackground && row % 2 == 1)
        {
            bg = new Color(0xEEF2F7);
        }
        c.setBackground(bg);
        c.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        c.setFont(table.getFont());
    }

    public boolean isAlternatingBackground() { return alternatingBackground; }
    public void setAlternatingBackground(boolean alternating) { alternatingBackground = alternating; }

    /** Whether column 0 is rendered by this renderer like the others (true) or left plain. */
    public void setRenderColumnZero(boolean render) { renderColumnZero = render; }
    public boolean isRenderColumnZero() { return renderColumnZero; }
}
