/*
 * refresh reads one level below the item from the hardware navigation tree. It keeps each child
 * twice: as a NavNode in nodes and as a name and reference row. The inherited prepareForShow calls
 * refresh only once, and each later refresh rebuilds both lists from scratch. Selecting a row
 * fires a selection event that wraps the whole view, and the receiver reads the item through
 * getSelectedNode.
 */
package com.rennovio.metasys.ui.component.extensionviewer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.ViewConstants;

/**
 * The summary of an item: what the server lists below it with its extensions (trend, alarm,
 * totalization...), one row each; the selected row is the view's selected node.
 */
public class SummaryView extends AbstractExtensionView
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(SummaryView.class);

    /**
     * Kept in step with the table model: entry i is the node of model row i.
     */
    private final List<NavNode> nodes = new ArrayList<NavNode>();
    private final DefaultTableModel rows = new DefaultTableModel(new Object[] { LangStringResources.getString("summaryview.column.name"),
            LangStringResources.getString("summaryview.column.reference") }, 0)
    {
        private static final long serialVersionUID = 1L;

        // Cells are read-only, so a double click never starts editing a name or reference.
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    private final JTable table = new JTable(rows);
    private final JLabel status = new JLabel(" ");

    public SummaryView(ViewDefinition definition)
    {
        // readOnly is true here, so the base class marks the view not editable.
        super(definition.getTitle(), definition.getId(), true, definition.getReference(), definition.getCategoryId());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // the selected row's item is what the menus act on (Action > Locate in tree, open)
        table.getSelectionModel().addListSelectionListener(e -> {
            // Skips adjusting events and the empty selection that clearing the rows leaves, so
            // only a settled selection of a real row is announced.
            if (!e.getValueIsAdjusting() && getSelectedNode() != null)
            {
                fireComponentChangedEvent(new com.rennovio.framework.ui.component.event.SetSelectionEvent(
                        com.rennovio.framework.ui.component.ObjectInstanceWrapper.newSelectable(this)));
            }
        });
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
    }

    /** Reads what is below the item, extensions included. */
    public void refresh()
    {
        // Both lists are cleared before the read, so a failed read leaves them empty and still in
        // step.
        rows.setRowCount(0);
        nodes.clear();
        try
        {
            Node item = ItemMonitoringAndCommandingWS.getNavView(getReference(), "Hardware", ViewConstants.VIEW_HARDWARE_NAVIGATION_TREE, 1,
                    true, -1, null);
            for (Object o : DomainObjectUtilities.getConvertedChildren(item))
            {
                NavNode n = (NavNode) o;
                nodes.add(n);
                rows.addRow(new Object[] { n.getLabel(), n.getReference() });
            }
            status.setText(" ");
        }
        catch (CommandExecutionException e)
        {
            logger.error("Summary of " + getReference(), e);
            status.setText(e.getMessage());
        }
        // This view makes no GetViewEvent, so the base refresh only revalidates and repaints.
        super.refresh();
    }

    /** @return the node of the selected row, or null */
    public NavNode getSelectedNode()
    {
        int row = table.getSelectedRow();
        // The view row is converted to a model row before indexing nodes, which matters once a
        // sorter reorders rows.
        return row < 0 ? null : nodes.get(table.convertRowIndexToModel(row));
    }
}
