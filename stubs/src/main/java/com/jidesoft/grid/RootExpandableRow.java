/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/** The invisible root of a tree table: its children are the top rows. */
public class RootExpandableRow extends AbstractExpandableRow
{
    public RootExpandableRow()
    {
        setChildren(new ArrayList<Object>());
        setExpanded(true);
    }

    public Object getValueAt(int columnIndex) { return null; }

    public List<?> getChildren()
    {
        return super.getChildren();
    }
}
