package com.rennovio.metasys.ui.component.report;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import com.rennovio.domain.report.GetReportResult;
import com.rennovio.domain.report.ReportRequest;
import com.rennovio.domain.rowcolumntablecomponents.Row;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavView;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.wizard.WizardUtil;

/**
 * A Query menu report (alarm, disabled, offline, override, supervisory override, trouble, out of
 * service): each device's report of that type is read from the site server page by page, one row
 * for each item it lists. The selected rows' items are the view's selected nodes (the Action menu
 * opens them).
 */
public class ReportView extends DefaultViewer implements NavView
{
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(ReportView.class);

    /** The columns of an item report: the device's rows give reference, name and value. */
    private static final String[] ITEM_COLUMNS = { "report.column.item", "report.column.value", "report.column.device", "report.column.reference" };

    private final String type;
    private final DefaultTableModel model;
    private final JTable table;
    private final JLabel status = new JLabel(" ");
    /** The reference of each row's item. */
    private final List<String> references = new ArrayList<String>();

    public ReportView(String type)
    {
        this(type, ITEM_COLUMNS);
    }

    protected ReportView(String type, String[] columnKeys)
    {
        this.type = type;
        Object[] names = new Object[columnKeys.length];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = LangStringResources.getString(columnKeys[i]);
        }
        model = new DefaultTableModel(names, 0)
        {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoCreateRowSorter(true);
        javax.swing.JPanel content = new javax.swing.JPanel(new BorderLayout());
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(status, BorderLayout.SOUTH);
        addChild(content);
    }

    /** @return the report type asked of the server */
    public String getType() { return type; }

    /**
     * Reads the report of each node (a device or server) in the background and lists the rows.
     * The names of the nodes that are offline are shown under the table.
     */
    public void passSelectedNodes(final Vector nodes, Vector offlineNodes)
    {
        if (offlineNodes != null && !offlineNodes.isEmpty())
        {
            status.setText(LangStringResources.getString("report.SelectedNodesAreOffline") + " " + offlineNodes);
        }
        final List<NavNode> devices = new ArrayList<NavNode>();
        for (Object o : nodes)
        {
            devices.add((NavNode) o);
        }
        started();
        Thread t = new Thread("Report " + type)
        {
            public void run()
            {
                try
                {
                    for (NavNode device : devices)
                    {
                        read(device);
                    }
                }
                finally
                {
                    SwingUtilities.invokeLater(ReportView.this::finished);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Called on the event thread before the report is read. */
    protected void started()
    {
    }

    /** Called on the event thread when every device has answered. */
    protected void finished()
    {
        if (model.getRowCount() == 0 && status.getText().trim().isEmpty())
        {
            status.setText(LangStringResources.getString("report.NoItems"));
        }
    }

    private void read(NavNode device)
    {
        ReportRequest request = new ReportRequest();
        request.setType(type);
        request.setMaxCount(MetasysProperties.maxReportRowFetchCount);
        request.setStartKey(0);
        request.setUseDictionary(false);
        try
        {
            int stop;
            do
            {
                GetReportResult result = ItemMonitoringAndCommandingWS.getReportView(device.getReference(), request);
                final List<Row> rows = result.getReport().getRows();
                final String deviceName = device.getName();
                SwingUtilities.invokeLater(() -> {
                    for (Row row : rows)
                    {
                        addRow(row.getColumn(), deviceName);
                    }
                });
                stop = result.getReport().getStopKey();
                request.setStartKey(stop);
            }
            while (stop != -1);
        }
        catch (CommandExecutionException e)
        {
            logger.error("Report " + type + " of " + device.getReference(), e);
            final String message = device.getName() + ": " + e.getMessage();
            SwingUtilities.invokeLater(() -> status.setText(message));
        }
    }

    /**
     * Adds one row the server listed: reference, item name and value of an item.
     */
    protected void addRow(List<String> columns, String deviceName)
    {
        references.add(column(columns, 0));
        model.addRow(new Object[] { column(columns, 1), column(columns, 2), deviceName, column(columns, 0) });
    }

    /** Adds a row as it is shown (for reports whose rows are not items). */
    protected void addTableRow(Object[] cells)
    {
        model.addRow(cells);
    }

    protected static String column(List<String> columns, int i)
    {
        return columns != null && i < columns.size() ? columns.get(i) : "";
    }

    public NavNode getSelectedNode()
    {
        NavNode[] nodes = getSelectedNodes();
        return nodes.length > 0 ? nodes[0] : null;
    }

    /** @return a node for the item of each selected row (none for rows that are not items) */
    public NavNode[] getSelectedNodes()
    {
        List<NavNode> nodes = new ArrayList<NavNode>();
        for (int viewRow : table.getSelectedRows())
        {
            int row = table.convertRowIndexToModel(viewRow);
            if (row < references.size())
            {
                nodes.add(WizardUtil.buildNonExtensionNode(references.get(row), String.valueOf(model.getValueAt(row, 0)), null));
            }
        }
        return nodes.toArray(new NavNode[nodes.size()]);
    }
}
