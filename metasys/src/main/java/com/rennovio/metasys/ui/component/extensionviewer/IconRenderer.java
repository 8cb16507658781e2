/*
 * Draws an Icon cell value as a centred icon with no text. Any other value leaves the cell blank,
 * though it still gets the selection and focus look.
 */
package com.rennovio.metasys.ui.component.extensionviewer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a table cell's icon (an Icon value), centred, without text.
 */
public class IconRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    public IconRenderer()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Passing null clears the text, while the superclass still applies the selection colours
        // and the focus border.
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        setIcon(value instanceof Icon ? (Icon) value : null);
        return this;
    }
}
