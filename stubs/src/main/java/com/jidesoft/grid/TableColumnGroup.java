/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/** A named group of columns (or groups) shown under one header above their names. */
public class TableColumnGroup
{
    private final String name;
    private final List<Object> children = new ArrayList<Object>();

    public TableColumnGroup(String name)
    {
        this.name = name;
    }

    public String getName() { return name; }

    public void add(TableColumn column) { children.add(column); }
    public void add(TableColumnGroup group) { children.add(group); }
    public boolean remove(Object child) { return children.remove(child); }
    /** @return the children (a copy: callers remove children while going through it) */
    public List<Object> getChildren() { return new java.util.ArrayList<Object>(children); }

    /** @return true when the column is in this group or one of its groups */
    public boolean contains(TableColumn column)
    {
        for (Object o : children)
        {
            if (o == column || (o instanceof TableColumnGroup && ((TableColumnGroup) o).contains(column)))
            {
                return true;
            }
        }
        return false;
    }

    /** @return how many header rows the group takes (itself and its deepest group) */
    public int getLevels()
    {
        int max = 0;
        for (Object o : children)
        {
            if (o instanceof TableColumnGroup)
            {
                max = Math.max(max, ((TableColumnGroup) o).getLevels());
            }
        }
        return 1 + max;
    }

    public String toString() { return name; }
}
