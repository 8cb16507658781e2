package com.rennovio.framework.ui.component.valueupdates;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ClientPropertyManager;
import com.rennovio.framework.ui.component.DefaultViewer;

/**
 * The client's query views of its value updates.
 */
public final class QueryUI
{
    private QueryUI()
    {
    }

    /**
     * The CPM viewer (Item > CPM viewer): what the client property manager watches - each item, its
     * attributes, the values last read and whether the watch is suspended - and its worker count,
     * read when the viewer shows and on Refresh.
     */
    public static class CPMViewer extends DefaultViewer
    {
        private static final long serialVersionUID = 1L;

        private final DefaultTableModel rows = new DefaultTableModel(new Object[] { LangStringResources.getString("cpmviewer.column.item"),
                LangStringResources.getString("cpmviewer.column.attributes"), LangStringResources.getString("cpmviewer.column.values"),
                LangStringResources.getString("cpmviewer.column.suspended") }, 0)
        {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        private final JLabel workers = new JLabel(" ");

        public CPMViewer()
        {
            setTitle(LangStringResources.getString("cpmviewer.title"));
            JPanel content = new JPanel(new BorderLayout());
            JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JButton refresh = new JButton(LangStringResources.getString("cpmviewer.refresh"));
            refresh.addActionListener(e -> refresh());
            top.add(refresh);
            top.add(workers);
            content.add(top, BorderLayout.NORTH);
            content.add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
            addChild(content);
        }

        public void prepareForShow()
        {
            refresh();
            super.prepareForShow();
        }

        /** Reads the manager's watches again. */
        public void refresh()
        {
            rows.setRowCount(0);
            ClientPropertyManager cpm = ClientPropertyManager.getInstance();
            for (String[] w : cpm.getWatched())
            {
                rows.addRow(w);
            }
            workers.setText(LangStringResources.getString("cpmviewer.workers") + " " + cpm.getWorkerCount());
            super.refresh();
        }
    }
}
