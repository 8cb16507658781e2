/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header that holds column groups. The group names are put in front of the names of their
 * columns ("group / column"), and the header counts one row per group level plus the names' row.
 */
public class NestedTableHeader extends CellStyleTableHeader
{
    private final List<TableColumnGroup> groups = new ArrayList<TableColumnGroup>();
    /** Each grouped column's own header value, so that grouping again does not add the group name twice. */
    private final java.util.Map<TableColumn, Object> ownHeaders = new java.util.WeakHashMap<TableColumn, Object>();

    public NestedTableHeader(TableColumnModel model)
    {
        super(model);
    }

    public void addColumnGroup(TableColumnGroup group)
    {
        groups.add(group);
        label(group, group.getName());
        repaint();
    }

    private void label(TableColumnGroup group, String prefix)
    {
        for (Object o : group.getChildren())
        {
            if (o instanceof TableColumn)
            {
                TableColumn c = (TableColumn) o;
                if (!ownHeaders.containsKey(c))
                {
                    ownHeaders.put(c, c.getHeaderValue());
                }
                Object v = ownHeaders.get(c);
                c.setHeaderValue(prefix + " / " + (v == null ? "" : v));
            }
            else if (o instanceof TableColumnGroup)
            {
                label((TableColumnGroup) o, prefix + " / " + ((TableColumnGroup) o).getName());
            }
        }
    }

    public void clearColumnGroups()
    {
        groups.clear();
        repaint();
    }

    public List<TableColumnGroup> getColumnGroups() { return groups; }

    public int getRowCount()
    {
        int max = 0;
        for (TableColumnGroup g : groups)
        {
            max = Math.max(max, g.getLevels());
        }
        return max + 1;
    }
}
