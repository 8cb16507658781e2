/*
 * Shows a list of items beside a table of one item's trend samples. Selecting an item clears the
 * table, starts a daemon thread that asks TrendApp for the last SPAN_MILLIS of samples, and
 * publishes the item as the view's selection. TrendApp answers through one of the receiveTrendData
 * methods, which switch to the event thread and then fill the table or the status line. Each read
 * gets a fresh tag object, kept in readTag and passed through the fetch, so only the latest read's
 * reply touches the table. getSelectedNode, getSelectedNodes and getSelectedData expose the
 * selected item to the view framework.
 */
package com.rennovio.metasys.ui.component.trendviewer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import com.rennovio.domain.trend.Sample;
import com.rennovio.domain.trend.Samples;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavView;
import com.rennovio.framework.ui.component.xamlgraphic.trend.ITrendDataReceiver;
import com.rennovio.framework.ui.component.xamlgraphic.trend.TrendApp;

/**
 * The trend viewer: the items it was opened with, and the samples of the selected item's trend
 * log over the last hours, newest first, read from the site's item service (ReadSamples). The
 * selected item is the view's selection (SELECTED_OBJ_REF, SELECTED_NAME, SELECTED_CLASSID).
 */
public class TrendViewer extends BasicView implements NavView, ITrendDataReceiver
{
    private static final long serialVersionUID = 1L;

    /** The time the samples shown reach back. */
    static final long SPAN_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Runs parallel to itemNames: index i of the list shows the name of items.get(i), and
     * getSelectedNode relies on that.
     */
    private final List<NavNode> items = new ArrayList<NavNode>();
    private final DefaultListModel<String> itemNames = new DefaultListModel<String>();
    private final JList<String> itemList = new JList<String>(itemNames);
    private final DefaultTableModel samples;
    private final JLabel status = new JLabel(" ");
    /** The tag of the latest read; replies carrying another tag are stale. */
    private Object readTag;

    public TrendViewer(List<NavNode> nodes)
    {
        this(null, nodes);
    }

    /** @param definition the item whose view this is (a trend study), or null */
    protected TrendViewer(com.rennovio.framework.ui.component.ViewDefinition definition, List<NavNode> nodes)
    {
        super(definition);
        setTitle(LangStringResources.getString("trendviewer.title"));
        // The three columns are time, value and status; the anonymous subclass makes every cell
        // read-only.
        samples = new DefaultTableModel(new Object[] { LangStringResources.getString("trendviewer.column.time"),
                LangStringResources.getString("trendviewer.column.value"), LangStringResources.getString("trendviewer.column.status") }, 0)
        {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        // Items and the table model must be filled before index 0 is selected below, because
        // selecting fires the listener, which reads at once.
        for (NavNode n : nodes)
        {
            items.add(n);
            itemNames.addElement(n.getName());
        }
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemList.addListSelectionListener(e -> {
            // Acting only on the final selection event avoids starting a read for each
            // intermediate step of a drag.
            if (!e.getValueIsAdjusting())
            {
                read();
                // the selected item is what the menus act on (Action > Locate in tree, Show extensions)
                fireComponentChangedEvent(new com.rennovio.framework.ui.component.event.SetSelectionEvent(
                        com.rennovio.framework.ui.component.ObjectInstanceWrapper.newSelectable(this)));
            }
        });
        setLayout(new BorderLayout());
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(itemList), new JScrollPane(new JTable(samples))), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        // Selecting the first item starts the first read as soon as the view is built; with no
        // items nothing is read and the status stays blank.
        if (!items.isEmpty())
        {
            itemList.setSelectedIndex(0);
        }
    }

    /** Reads the selected item's samples in the background. */
    private void read()
    {
        // The old rows are cleared and the tag replaced even when nothing is selected, so replies
        // still on the way from an earlier read are dropped.
        samples.setRowCount(0);
        final Object tag = new Object();
        readTag = tag;
        final NavNode item = getSelectedNode();
        if (item == null)
        {
            return;
        }
        status.setText(LangStringResources.getString("trendviewer.reading"));
        // the service takes whole seconds: the span ends with the current second
        final Date end = new Date((System.currentTimeMillis() / 1000 + 1) * 1000);
        // Example: for a clock at 1,000,500 ms, end is (1000 + 1) * 1000 = 1,001,000 ms, and the
        // start is 86,400,000 ms earlier. The fetch runs off the event thread, and as a daemon
        // thread it does not keep the application alive if the view is closed mid-read.
        Thread t = new Thread(() -> new TrendApp(this).fetchTrendData(item.getReference(), new Date(end.getTime() - SPAN_MILLIS), end, tag),
                "Trend " + item.getReference());
        t.setDaemon(true);
        t.start();
    }

    public void receiveTrendData(String ref, final Samples read, String errorMsg, final Object tag)
    {
        SwingUtilities.invokeLater(() -> {
            // The tag check and every write of readTag happen on the event thread, so a plain
            // reference comparison is enough; a reply for any earlier selection is ignored.
            if (tag != readTag)
            {
                return;
            }
            for (Sample s : read.getSamples())
            {
                // A sample with no data shows an empty value; otherwise its data type formats it.
                String value = s.getData() == null ? "" : DataTypeFactory.getDataType(s.getData()).getFormatedData();
                samples.addRow(new Object[] { s.getTimeStamp(), value, s.getStatus() });
            }
            // errorMsg is not shown on this path; the status reports how many rows were just
            // added.
            status.setText(read.getSamples().size() + " " + LangStringResources.getString("trendviewer.samples"));
        });
    }

    public void receiveTrendData(final String errorMsg, final Object tag)
    {
        SwingUtilities.invokeLater(() -> {
            if (tag == readTag)
            {
                // An error changes only the status text; the table stays empty because read
                // cleared it.
                status.setText(errorMsg);
            }
        });
    }

    public NavNode getSelectedNode()
    {
        int i = itemList.getSelectedIndex();
        return i < 0 ? null : items.get(i);
    }

    public NavNode[] getSelectedNodes()
    {
        NavNode n = getSelectedNode();
        // Holds at most one node, since the list allows single selection only.
        return n == null ? new NavNode[0] : new NavNode[] { n };
    }

    /**
     * Returns null when nothing is selected or for any key other than the four below.
     */
    public Object getSelectedData(String key)
    {
        NavNode n = getSelectedNode();
        if (n == null)
        {
            return null;
        }
        if ("SELECTED_OBJ_REF".equals(key))
        {
            return n.getReference();
        }
        if ("SELECTED_NAME".equals(key))
        {
            return n.getName();
        }
        if ("SELECTED_CLASSID".equals(key))
        {
            return n.getClassId();
        }
        if ("SELECTED_NODE".equals(key))
        {
            return n;
        }
        return null;
    }
}
