/*
 * Shows a Boolean table cell as a centred check box. It is ticked only for Boolean.TRUE, so null
 * or any other value shows unticked. It is disabled wherever the table says the cell can't be
 * edited.
 */
package com.rennovio.metasys.ui.component;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box, greyed where the cell can't be edited.
 */
public class ModifyCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
{
    private static final long serialVersionUID = 1L;

    public ModifyCheckBoxCellRenderer()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(false);
        // Opaque so that the selection or table background set for each cell is actually painted.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        // One instance serves every cell, so each call resets the tick, enabled state and colours.
        setSelected(Boolean.TRUE.equals(value));
        setEnabled(table.isCellEditable(row, column));
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return this;
    }
}
