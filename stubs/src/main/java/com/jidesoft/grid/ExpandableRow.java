/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.util.List;

/** A row of a tree table that can hold rows and be expanded. */
public interface ExpandableRow extends Node
{
    Object getValueAt(int columnIndex);

    void setValueAt(Object value, int columnIndex);

    List<?> getChildren();

    void setChildren(List<?> children);

    boolean hasChildren();

    int getChildrenCount();

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
