package com.rennovio.metasys.ui.component.navigationtreeeditor.spacestree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A space of the spaces tree: its item (reference, class) and name, and whether the editor made or
 * renamed it (not yet saved).
 */
public class SpacesTreeNode extends DefaultMutableTreeNode
{
    private static final long serialVersionUID = 1L;

    /** Class id of a space. */
    public static final int SPACE_CLASS_ID = 806;

    private String reference;
    private String name;
    private final String savedName;
    private final int classId;
    private final boolean added;

    /** A space read from the server. */
    public SpacesTreeNode(String reference, String name, int classId)
    {
        this(reference, name, classId, false);
    }

    private SpacesTreeNode(String reference, String name, int classId, boolean added)
    {
        this.reference = reference;
        this.name = name;
        this.savedName = name;
        this.classId = classId;
        this.added = added;
    }

    /** A new space under parent (saved as parent's reference + "." + name). */
    public static SpacesTreeNode newSpace(SpacesTreeNode parent, String name)
    {
        return new SpacesTreeNode(parent.getReference() + "." + name, name, SPACE_CLASS_ID, true);
    }

    public String getReference() { return reference; }
    public String getName() { return name; }
    public int getClassId() { return classId; }

    /** @return true for a space the editor made (not on the server yet) */
    public boolean isAdded() { return added; }

    /** @return true for a space of the server whose name the editor changed */
    public boolean isRenamed() { return !added && !savedName.equals(name); }

    public void setName(String name)
    {
        this.name = name;
        if (added && getParent() instanceof SpacesTreeNode)
        {
            reference = ((SpacesTreeNode) getParent()).getReference() + "." + name;
            // the spaces added below it are saved under the new reference too
            for (int i = 0; i < getChildCount(); i++)
            {
                SpacesTreeNode child = (SpacesTreeNode) getChildAt(i);
                child.setName(child.getName());
            }
        }
    }

    public String toString()
    {
        return name;
    }
}
