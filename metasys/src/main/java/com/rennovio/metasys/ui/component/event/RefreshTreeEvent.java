package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Tells the views that show a tree of the site that the tree changed.
 */
public class RefreshTreeEvent extends EventObject
{
    /** The trees. */
    public enum TREE_TYPE { HARDWARE, SPACES, EQUIPMENT, ALL }

    private final TREE_TYPE treeType;

    public RefreshTreeEvent(Object source, TREE_TYPE treeType)
    {
        super(source);
        this.treeType = treeType;
    }

    public TREE_TYPE getTreeType() { return treeType; }
}
