package com.rennovio.metasys.ui.component.tlm.data;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.ui.component.tlm.common.TLMFormatHelper;

/**
 * The records of a trend log multiple as a table: the first column holds each record (its time),
 * the others the logged items' values. The selected rows are what copies to the clipboard.
 */
public class TLMModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final List<TLMSample> data = new ArrayList<TLMSample>();
    private final List<String> itemNames = new ArrayList<String>();
    private int[] selectedRows = new int[0];

    /** Shows the records (replacing those shown); the items are named from the records. */
    public void setTLMData(List<TLMSample> samples) {
        data.clear();
        data.addAll(samples);
        itemNames.clear();
        for (TLMSample s : samples) {
            List<TLMSampleValue> items = s.getTlmData().getTLMItems();
            for (int i = itemNames.size(); i < items.size(); i++) {
                itemNames.add(items.get(i).getItemName());
            }
        }
        selectedRows = new int[0];
        fireTableStructureChanged();
    }

    public List<TLMSample> getTLMData() {
        return data;
    }

    public int getRowCount() {
        return data.size();
    }

    public int getColumnCount() {
        return 1 + itemNames.size();
    }

    public String getColumnName(int column) {
        return column == 0 ? LangStringResources.getString("tlm.column.time") : itemNames.get(column - 1);
    }

    public Object getValueAt(int row, int column) {
        TLMSample s = data.get(row);
        if (column == 0) {
            return s;
        }
        List<TLMSampleValue> items = s.getTlmData().getTLMItems();
        return column - 1 < items.size() ? items.get(column - 1) : null;
    }

    /** Takes the rows selected in the table. */
    public void setSelectedRows(int[] rows) {
        selectedRows = rows == null ? new int[0] : rows.clone();
    }

    /** @return the selected rows as text: a line for each, its cells separated by tabs */
    public String getSelectionText() {
        StringBuilder b = new StringBuilder();
        for (int row : selectedRows) {
            for (int c = 0; c < getColumnCount(); c++) {
                Object v = getValueAt(row, c);
                if (c > 0) {
                    b.append('\t');
                }
                if (v instanceof TLMSample) {
                    TLMSample s = (TLMSample) v;
                    b.append(TLMFormatHelper.formatTableCellDateTime(s));
                    if (s.isEvent()) {
                        b.append(' ').append(TLMFormatHelper.formatEventText(s));
                    }
                } else if (v instanceof TLMSampleValue) {
                    b.append(TLMFormatHelper.formatValue((TLMSampleValue) v));
                }
            }
            b.append('\n');
        }
        return b.toString();
    }

    /** Puts the selected rows' text on the system clipboard. */
    public void copySelectionDataToClipboard() {
        StringSelection text = new StringSelection(getSelectionText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
    }
}
