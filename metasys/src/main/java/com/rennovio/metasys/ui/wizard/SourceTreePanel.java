/*
 * A tree in which a wizard picks its source item. populateTree loads the tree's top level. Callers
 * register type names and test against them with isInvalidNavNodeType, where a null type is never
 * invalid.
 */
package com.rennovio.metasys.ui.wizard;

import java.util.HashSet;
import java.util.Set;

import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;

/**
 * The tree a wizard picks its source item in; items of the types named invalid can't be the source.
 */
public class SourceTreePanel extends AbstractTreeItem
{
    private final Set<String> invalidTypes = new HashSet<String>();

    public SourceTreePanel(ChildListener owner)
    {
        super(owner);
    }

    public void populateTree()
    {
        getTheTree().HandleTreeWillExpand(null);
    }

    public void addInvalidNavNodeType(String type)
    {
        invalidTypes.add(type);
    }

    public boolean isInvalidNavNodeType(String type)
    {
        return type != null && invalidTypes.contains(type);
    }

    public DefaultNavNodeModel getTreeSelection()
    {
        return getSelectionItem();
    }

    public boolean isEmpty()
    {
        // Counts as empty only when at most one row shows and the model's root has no children.
        return getTheTree().getRowCount() <= 1 && getTheTree().getModel().getChildCount(getTheTree().getModel().getRoot()) == 0;
    }
}
