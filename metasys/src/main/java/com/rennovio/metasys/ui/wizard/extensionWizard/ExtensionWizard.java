/*
 * Shows in a single-page wizard the extensions found under an item and lets the user delete them
 * one at a time. The constructor puts an ExtensionsStep in the container. Its initialize builds
 * the table and the Delete button, then calls read. read asks the server for the item's children,
 * keeps those WizardUtil.isExtension accepts and fills the table with each one's label (or item
 * name) and class name. references runs in parallel with the table rows, so deleteSelected finds
 * the selected row's reference there, deletes it at the server and calls read again to rebuild
 * both.
 */
package com.rennovio.metasys.ui.wizard.extensionWizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.wizard.DefaultWizardContainer;
import com.rennovio.framework.ui.wizard.MultiStepUI;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.command.remote.ItemCreationWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.ViewConstants;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;

/**
 * Action > Show extensions: the extensions of an item (what the server lists below it with
 * extensions included, of an extension class), each with its class; Delete removes the selected one
 * at the server; Finish closes.
 */
public class ExtensionWizard extends DefaultWizardContainer
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ExtensionWizard.class);

    /** The class names' enumeration set. */
    static final int CLASS_SET = 508;

    /** The one page: the extension list. */
    static final class ExtensionsStep extends JPanel implements MultiStepUI
    {
        private static final long serialVersionUID = 1L;

        private final DefaultNavNodeModel item;
        /**
         * Holds each listed extension's reference at the index of its table row; read clears and
         * refills it together with rows, keeping the two aligned.
         */
        private final List<String> references = new ArrayList<String>();
        private final DefaultTableModel rows = new DefaultTableModel(new Object[] {
                LangStringResources.getString("ExtensionWizard.column.name"), LangStringResources.getString("ExtensionWizard.column.class") }, 0)
        {
            private static final long serialVersionUID = 1L;

            // Every cell is read-only; the table only shows and selects.
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        private final JTable table = new JTable(rows);
        private final JLabel status = new JLabel(" ");
        /**
         * Only stored and returned for the wizard framework; this step does not read it itself.
         */
        private int jumpLimit;

        ExtensionsStep(DefaultNavNodeModel item)
        {
            super(new BorderLayout());
            this.item = item;
        }

        public void initialize()
        {
            // Single selection, because deleteSelected acts on exactly one row.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The heading shows the item's name, or its reference when the name is null.
            top.add(new JLabel(item.getName() == null ? item.getReference() : item.getName()));
            JButton delete = new JButton(LangStringResources.getString("ExtensionWizard.delete"));
            delete.addActionListener(e -> deleteSelected());
            top.add(delete);
            add(top, BorderLayout.NORTH);
            add(new JScrollPane(table), BorderLayout.CENTER);
            add(status, BorderLayout.SOUTH);
            // The first listing is made when the step is initialized, not in the constructor.
            read();
        }

        /** Lists the item's extensions. */
        void read()
        {
            // Both lists are emptied first, so a failed call leaves an empty table with the error
            // in the status line rather than stale rows.
            rows.setRowCount(0);
            references.clear();
            try
            {
                Node node = ItemMonitoringAndCommandingWS.getNavView(item.getReference(), "Hardware",
                        ViewConstants.VIEW_HARDWARE_NAVIGATION_TREE, 1, true, -1, null);
                if (node != null && node.getNode() != null)
                {
                    for (Node child : node.getNode())
                    {
                        if (WizardUtil.isExtension(Integer.valueOf(child.getClassId())))
                        {
                            references.add(child.getReference());
                            // A child with a null label is shown by its item name instead.
                            rows.addRow(new Object[] { child.getLabel() != null ? child.getLabel() : child.getItemName(),
                                    DictionaryUtil.getEnumItem(CLASS_SET, child.getClassId()) });
                        }
                    }
                }
                // An empty result shows the none message; otherwise the status goes back to the
                // single space it starts with.
                status.setText(references.isEmpty() ? LangStringResources.getString("ExtensionWizard.none") : " ");
            }
            catch (CommandExecutionException e)
            {
                logger.error("Extensions of " + item.getReference(), e);
                status.setText(e.getMessage());
            }
        }

        /** Deletes the selected extension at the server and lists them again. */
        void deleteSelected()
        {
            // With no selection (-1) the user is only prompted; nothing is sent to the server.
            int row = table.getSelectedRow();
            if (row < 0)
            {
                status.setText(LangStringResources.getString("ExtensionWizard.selectOne"));
                return;
            }
            try
            {
                // The view row is converted to a model row before indexing references, so the
                // lookup uses model order whatever order the table shows.
                ItemCreationWS.deleteItem(references.get(table.convertRowIndexToModel(row)), null);
                // After a delete the list is reread from the server rather than removing the row
                // locally.
                read();
            }
            catch (Exception e)
            {
                // A failed delete is logged and its message shown, and the table is left as it
                // was.
                logger.error("Delete extension", e);
                status.setText(e.getMessage());
            }
        }

        public Component getUIComponent() { return this; }
        public int getJumpLimit() { return jumpLimit; }
        public void setJumpLimit(int jumpLimit) { this.jumpLimit = jumpLimit; }
        /**
         * Finish always succeeds: the step has nothing to save.
         */
        public boolean finish(StepTransitionEvent event) { return true; }
        public void help(int step) { }
        public void close() { }
        public void resetData() { }
        public void cancel(StepTransitionEvent event) { }
        public void move(StepTransitionEvent event) { }
    }

    /** @param node the item whose extensions show */
    public ExtensionWizard(DefaultNavNodeModel node)
    {
        super(0);
        setCenterItem(new ExtensionsStep(node));
    }
}
