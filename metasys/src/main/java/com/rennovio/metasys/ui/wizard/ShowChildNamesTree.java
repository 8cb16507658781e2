package com.rennovio.metasys.ui.wizard;

import javax.swing.tree.DefaultMutableTreeNode;

import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;

/**
 * A tree that shows the children of an item by name (to pick a name not yet taken).
 */
public class ShowChildNamesTree extends AbstractTreeItem
{
    public ShowChildNamesTree(ChildListener owner)
    {
        super(owner);
        getTheTree().setShowNames(true);
    }

    public void populateTree()
    {
        getTheTree().HandleTreeWillExpand(null);
    }

    /** @return true when the item has a child of this name (or reference ending in it) */
    public boolean isChild(String name)
    {
        Object root = getTheTree().getModel().getRoot();
        if (!(root instanceof DefaultMutableTreeNode))
        {
            return false;
        }
        DefaultMutableTreeNode r = (DefaultMutableTreeNode) root;
        for (int i = 0; i < r.getChildCount(); i++)
        {
            DefaultNavNodeModel n = getTheTree().getUserObject(r.getChildAt(i));
            if (n != null && (name.equalsIgnoreCase(n.getName()) || (n.getReference() != null
                    && n.getReference().toLowerCase().endsWith("." + name.toLowerCase()))))
            {
                return true;
            }
        }
        return false;
    }
}
