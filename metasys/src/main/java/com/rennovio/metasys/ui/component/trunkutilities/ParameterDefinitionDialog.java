/*
 * Shows a modal dialog with two lists side by side: the left one holds the built-in default
 * parameter set followed by the saved parameter views fetched from the server, and the right one
 * shows the parameters of the entry selected on the left. Selecting an entry clears the right list
 * and fills it from ParameterDefinition, one line per CAF object. The only button closes the
 * dialog.
 */
package com.rennovio.metasys.ui.component.trunkutilities;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;

/**
 * Lists the saved parameter views (the items below the parameter sheets folder, the same list
 * the rapid archive's view box offers) with the parameters each shows.
 */
public class ParameterDefinitionDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ParameterDefinitionDialog.class);

    /**
     * Reference of the folder whose children become the saved views in the left list;
     * package-visible so other classes in the package can use it.
     */
    static final String PARAMETER_SHEETS_REFERENCE = "SCT:SCT/$site.ParameterSheets";

    private final DefaultListModel<ViewModeOption> views = new DefaultListModel<ViewModeOption>();
    private final DefaultListModel<String> parameters = new DefaultListModel<String>();

    public ParameterDefinitionDialog()
    {
        // Modal, with JOptionPane's shared root frame as owner, because no parent window is passed
        // in.
        super(JOptionPane.getRootFrame(), LangStringResources.getString("rapidArchive.fieldController.combobox.manageView"), true);
        final JList<ViewModeOption> viewList = new JList<ViewModeOption>(views);
        // Events that are still adjusting are skipped, so one selection change loads a view's
        // parameters once rather than on each intermediate event.
        viewList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting())
            {
                showParameters(viewList.getSelectedValue());
            }
        });
        JPanel lists = new JPanel(new java.awt.GridLayout(1, 2, 6, 0));
        lists.add(new JScrollPane(viewList));
        lists.add(new JScrollPane(new JList<String>(parameters)));
        JButton close = new JButton(LangStringResources.getString("gov.cancel"));
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(close);
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(lists, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        content.setPreferredSize(new Dimension(480, 300));
        setContentPane(content);
        loadViews();
        pack();
        setLocationRelativeTo(getOwner());
    }

    private void loadViews()
    {
        // The default set is listed first, ahead of the server's views, and it stays even when the
        // server call fails.
        views.addElement(ViewModeOption.PARAMETER);
        try
        {
            // The folder's direct children become the options; the other arguments go to the call
            // as they stand. A null result or a folder with no children leaves only the default
            // entry.
            Node folder = ItemMonitoringAndCommandingWS.getNavView(PARAMETER_SHEETS_REFERENCE, "Hardware", 53, 2, false, 847, "1.0");
            if (folder != null && folder.getNode() != null)
            {
                for (Node n : folder.getNode())
                {
                    views.addElement(new ViewModeOption(n.getItemName(), n.getReference()));
                }
            }
        }
        catch (CommandExecutionException e)
        {
            // The failure is only logged, and the dialog still opens with the default entry.
            logger.error("Error Loading Parameter Views", e);
        }
    }

    private void showParameters(ViewModeOption option)
    {
        // Cleared first, so a null selection leaves the list empty.
        parameters.clear();
        if (option == null)
        {
            return;
        }
        // An identity comparison picks the shipped default for the PARAMETER entry. Any other
        // entry is read from the server on each selection, and a failed read gives an empty list.
        ParameterDefinition p = option == ViewModeOption.PARAMETER ? ParameterDefinition.Default : ParameterDefinition.loadView(option);
        for (com.rennovio.domain.trunkutilities.CafObject caf : p.getCafObjects())
        {
            // Only the first property is shown. Example: object A with properties B and C shows as
            // "A (B)"; with no properties it shows as "A".
            String property = caf.getCafProperties() == null || caf.getCafProperties().isEmpty() ? ""
                    : " (" + caf.getCafProperties().get(0).getPropertyName() + ")";
            parameters.addElement(caf.getObjectName() + property);
        }
    }
}
