package com.rennovio.metasys.ui.wizard;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a status icon (login result of a device) centred in its cell of the load login table.
 */
public class WizardLoadLoginTableCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    public WizardLoadLoginTableCellRenderer()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        setIcon(value instanceof Icon ? (Icon) value : null);
        setText("");
        return this;
    }
}
