/*
 * Builds a modal dialog around a navigation tree rooted at the given reference and returns the
 * nodes the user confirmed. Each call to show makes a fresh tree and dialog, and the listeners
 * fill the result list only on OK. Cancel, Clear or closing the window therefore return an empty
 * array, and Clear also sets the flag that isCleared reports until the next dialog opens.
 */
package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * Lets the user pick one or more items from the navigation tree of the site (rooted at a reference),
 * optionally only items of given classes.
 */
public class ObjectRefSelectionPane extends JPanel
{
    private final String rootReference;
    private String title = LangStringResources.getString("objrefselection.title");
    private boolean showClearButton = true;
    /**
     * Reset when each dialog opens and set only by the Clear button.
     */
    private boolean cleared;

    public ObjectRefSelectionPane(String rootReference)
    {
        super(new BorderLayout());
        this.rootReference = rootReference;
    }

    public void setTitle(String title) { this.title = title; }
    public void showClearButtonOnDialog(boolean show) { showClearButton = show; }

    /** @return true when the user pressed Clear in the last dialog */
    public boolean isCleared() { return cleared; }

    public NavNode showObjectSelectionDialog()
    {
        NavNode[] n = show(null, false, false);
        // An empty result (Cancel, Clear, closed window) becomes null here.
        return n == null || n.length == 0 ? null : n[0];
    }

    public NavNode[] showMultipleObjectSelectionDialogWithShowFilter(Collection<Integer> classes, boolean showFilter)
    {
        return show(classes, true, showFilter);
    }

    private NavNode[] show(final Collection<Integer> classes, boolean multiple, boolean showFilter)
    {
        cleared = false;
        // A null root reference gives an empty-string root, and the root is marked as a parent.
        DefaultNavNodeModel root = new DefaultNavNodeModel(rootReference == null ? "" : rootReference);
        root.setIsParent(true);
        ViewDefinition def = new ViewDefinition(rootReference, 0, 0, "Hardware");
        final NavTreeView tree = new NavTreeView(def, root, NavTreeView.getDefaultNavNodeSource());
        final JDialog dialog = new JDialog(JOptionPane.getRootFrame(), title, true);
        final List<NavNode> result = new ArrayList<NavNode>();
        // Starts checked only when classes were given. The box is added to the dialog only when
        // showFilter is true, but its state is read either way, so a hidden box still filters when
        // classes is non-empty.
        final JCheckBox filter = new JCheckBox(LangStringResources.getString("objrefselection.filter"), classes != null);
        JButton ok = new JButton(LangStringResources.getString("common.optionpane.okButtonText"));
        JButton cancel = new JButton(LangStringResources.getString("common.optionpane.cancelButtonText"));
        JButton clear = new JButton(LangStringResources.getString("objrefselection.clear"));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                for (NavNode n : tree.getSelectedNodes())
                {
                    // A node is kept when filtering is off, no classes were given, or its class is
                    // among them; e.g. classes {5} with selected nodes of class 5 and 7 keeps only
                    // the class-5 node.
                    if (!filter.isSelected() || classes == null || classes.isEmpty() || classes.contains(n.getClassId()))
                    {
                        result.add(n);
                    }
                }
                dialog.dispose();
            }
        });
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dialog.dispose();
            }
        });
        clear.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cleared = true;
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (showFilter)
        {
            buttons.add(filter);
        }
        buttons.add(ok);
        buttons.add(cancel);
        if (showClearButton)
        {
            buttons.add(clear);
        }
        tree.getTree().getSelectionModel().setSelectionMode(multiple
                ? javax.swing.tree.TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
                : javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        dialog.getContentPane().add(tree, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(360, 420);
        dialog.setLocationRelativeTo(null);
        // The dialog is modal, so this call blocks until a button disposes it or the window is
        // closed; only then is the result read.
        dialog.setVisible(true);
        return result.toArray(new NavNode[result.size()]);
    }
}
