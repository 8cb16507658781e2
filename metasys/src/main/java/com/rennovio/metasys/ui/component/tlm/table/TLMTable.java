package com.rennovio.metasys.ui.component.tlm.table;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import com.rennovio.metasys.ui.component.tlm.data.TLMModel;
import com.rennovio.metasys.ui.component.tlm.data.TLMSample;

/**
 * The table of a trend log multiple's records (TLMTableUI paints it): a log status event that
 * logged no values spans the whole row with its time and text.
 */
public class TLMTable extends JTable {

    private static final long serialVersionUID = 1L;

    /** Which cell shows over a covered one, and how many columns a cell spans. */
    public class SpanMap {

        /** @return the column of the cell shown at (row, column) */
        public int visibleCell(int row, int column) {
            return spansRow(row) ? 0 : column;
        }

        /** @return the number of columns the cell at (row, column) covers */
        public int span(int row, int column) {
            return spansRow(row) && column == 0 ? getColumnCount() : 1;
        }
    }

    private final TLMModel model;
    private final SpanMap map = new SpanMap();

    public TLMTable(TLMModel model) {
        super(model);
        this.model = model;
        setUI(new TLMTableUI());
        setDefaultRenderer(Object.class, new TLMTableCellRenderer());
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTableHeader().setReorderingAllowed(false);
    }

    private boolean spansRow(int row) {
        TLMSample s = model.getTLMData().get(row);
        return s.isLogStatusEvent() && s.getTlmData().getTLMItems().isEmpty();
    }

    public SpanMap getMap() {
        return map;
    }

    /** Hands the selected rows to the model (before it copies them). */
    public void updateSelectionData() {
        model.setSelectedRows(getSelectedRows());
    }
}
