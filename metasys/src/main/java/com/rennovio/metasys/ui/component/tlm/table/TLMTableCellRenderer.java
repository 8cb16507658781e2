/*
 * Renders trend log table cells. Column 0 of each row holds a TLMSample, which decides the row's
 * event colouring, while the cell's own value decides its text. A TLMSample shows its formatted
 * date and time, a TLMSampleValue shows its formatted value, and anything else shows its toString.
 */
package com.rennovio.metasys.ui.component.tlm.table;

import com.rennovio.metasys.ui.component.tlm.common.TLMFormatHelper;
import com.rennovio.metasys.ui.component.tlm.data.TLMSample;
import com.rennovio.metasys.ui.component.tlm.data.TLMSampleValue;
import com.rennovio.metasys.ui.laf.LAFUtilities;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TLMTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, rowIndex, vColIndex);

        label.setOpaque(true);

        // Column 0 is read from the table for every cell, so each row must hold a TLMSample there
        // or this cast throws.
        TLMSample sample = (TLMSample) table.getValueAt(rowIndex, 0);
        label.setBackground(LAFUtilities.getTableRowColor(rowIndex));

        // Event rows show red text in every column except column 0.
        if (sample.isEvent() && vColIndex != 0) {
            label.setForeground(Color.red);
        } else {
            label.setForeground(Color.black);
        }

        // Selection colours override both the striped row background and the event colouring.
        if (isSelected) {
            label.setForeground(table.getSelectionForeground());
            label.setBackground(table.getSelectionBackground());
        }

        if (value != null) {
            if (value instanceof TLMSample) {
                label.setText(TLMFormatHelper.formatTableCellDateTime(sample));

                // For a log status event with no items, the event text is appended after the date
                // and time, separated by a space.
                if (sample.isLogStatusEvent() && sample.getTlmData().getTLMItems().size() == 0) {
                    String str = label.getText();
                    str = str + " " + TLMFormatHelper.formatEventText(sample);
                    label.setText(str);
                }
            } else if (value instanceof TLMSampleValue) {
                TLMSampleValue sampleValue = (TLMSampleValue) value;
                String valueText = TLMFormatHelper.formatValue(sampleValue);
                label.setText(valueText);

                if (!sampleValue.isFailure()) {
                    label.setText(valueText);
                }
            } else {
                label.setText(value.toString());
            }
        }

        return label;

    }
}
