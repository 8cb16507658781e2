/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of a tree of rows: the rows shown are the top rows and, under each expanded row, its
 * children (depth first).
 */
public abstract class TreeTableModel<T extends ExpandableRow> extends AbstractTableModel
{
    private final RootExpandableRow root = new RootExpandableRow();
    private final List<ExpandableRow> visible = new ArrayList<ExpandableRow>();

    public TreeTableModel(List<T> rows)
    {
        root.setTreeTableModel(this);
        setOriginalRows(rows);
    }

    public Object getRoot() { return root; }

    public void setOriginalRows(List<T> rows)
    {
        root.setChildren(new ArrayList<Object>());
        if (rows != null)
        {
            for (T r : rows)
            {
                root.addChild(r);
            }
        }
        refresh();
    }

    /** @return the rows shown, in order */
    public List<ExpandableRow> getRows() { return visible; }

    /** @return all rows (also those under collapsed rows) when all, else the rows shown; depth first */
    public List<ExpandableRow> getRows(boolean all)
    {
        if (!all)
        {
            return visible;
        }
        List<ExpandableRow> rows = new ArrayList<ExpandableRow>();
        collectAll(root, rows);
        return rows;
    }

    private void collectAll(ExpandableRow parent, List<ExpandableRow> rows)
    {
        if (parent.getChildren() == null)
        {
            return;
        }
        for (Object o : parent.getChildren())
        {
            if (o instanceof ExpandableRow)
            {
                rows.add((ExpandableRow) o);
                collectAll((ExpandableRow) o, rows);
            }
        }
    }

    public ExpandableRow getRowAt(int rowIndex)
    {
        return rowIndex >= 0 && rowIndex < visible.size() ? visible.get(rowIndex) : null;
    }

    public int getRowIndex(ExpandableRow row) { return visible.indexOf(row); }

    public void addRow(T row)
    {
        root.addChild(row);
        refresh();
    }

    public void addRows(ExpandableRow parent, List<? extends ExpandableRow> rows)
    {
        AbstractExpandableRow p = parent instanceof AbstractExpandableRow ? (AbstractExpandableRow) parent : root;
        for (ExpandableRow r : rows)
        {
            if (p.getChildren() == null || !p.getChildren().contains(r))
            {
                p.addChild(r);
            }
            else
            {
                r.setParent(p);
            }
        }
        refresh();
    }

    public void removeRow(ExpandableRow row)
    {
        Node parent = row.getParent();
        if (parent instanceof ExpandableRow && ((ExpandableRow) parent).getChildren() != null)
        {
            ((ExpandableRow) parent).getChildren().remove(row);
        }
        refresh();
    }

    public void expandRow(ExpandableRow row, boolean expanded)
    {
        row.setExpanded(expanded);
        refresh();
    }

    public void refresh()
    {
        visible.clear();
        collect(root);
        fireTableDataChanged();
    }

    private void collect(ExpandableRow parent)
    {
        List<?> children = parent.getChildren();
        if (children == null)
        {
            return;
        }
        for (Object o : children)
        {
            if (o instanceof ExpandableRow)
            {
                ExpandableRow r = (ExpandableRow) o;
                if (r.getParent() == null)
                {
                    r.setParent(parent);
                }
                visible.add(r);
                if (r.isExpanded())
                {
                    collect(r);
                }
            }
        }
    }

    public int getRowCount() { return visible.size(); }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        ExpandableRow r = getRowAt(rowIndex);
        return r == null ? null : r.getValueAt(columnIndex);
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        ExpandableRow r = getRowAt(rowIndex);
        if (r != null)
        {
            r.setValueAt(value, columnIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
