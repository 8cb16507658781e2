/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

/** A node of a tree of rows. */
public interface Node
{
    Node getParent();

    void setParent(Node parent);

    Node getPreviousSibling();

    Node getNextSibling();

    /** @return true when the node can show children (it has some) */
    boolean isExpandable();
}
