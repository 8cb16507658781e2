package com.rennovio.metasys.ui.component.navigationtreeeditor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.EditModePanel;
import com.rennovio.framework.ui.component.ViewDefinition;

/**
 * The base of the navigation tree editors: a tree read from the server, the Edit / Save / Cancel
 * buttons and a panel for the editor's own buttons. Edit mode lets the tree be changed; Save writes
 * the changes (and leaves edit mode only when they were written), Cancel reads the tree again.
 */
public abstract class BaseTreePanel extends BasicView
{
    private static final long serialVersionUID = 1L;

    protected final DefaultTreeModel treeModel = new DefaultTreeModel(null);
    protected final JTree tree = new JTree(treeModel);
    protected final EditModePanel editModePanel = new EditModePanel();
    protected final JPanel buttonPanel = new JPanel(new BorderLayout());
    private boolean isEditMode;

    protected BaseTreePanel(ViewDefinition definition)
    {
        super(definition);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        buttonPanel.add(editModePanel, BorderLayout.WEST);
        add(buttonPanel, BorderLayout.NORTH);
        add(new JScrollPane(tree), BorderLayout.CENTER);
        editModePanel.addEditActionListener(e -> setEditMode(true));
        editModePanel.addCancelActionListener(e -> {
            setEditMode(false);
            load();
        });
        editModePanel.addSaveActionListener(e -> {
            if (save())
            {
                setEditMode(false);
                load();
            }
        });
    }

    /** Reads the tree from the server. */
    protected abstract void load();

    /** @return true when the changes were written */
    protected abstract boolean save();

    public boolean getIsEditMode()
    {
        return isEditMode;
    }

    public void setEditMode(boolean editMode)
    {
        isEditMode = editMode;
        super.setEditMode(editMode);
        editModePanel.setEditMode(editMode);
        tree.repaint();
    }

    public JTree getTree()
    {
        return tree;
    }
}
