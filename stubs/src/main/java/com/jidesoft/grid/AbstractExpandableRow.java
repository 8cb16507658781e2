/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/** The common part of tree-table rows: parent, siblings, expansion, and the model it is in. */
public abstract class AbstractExpandableRow implements ExpandableRow
{
    private Node parent;
    private boolean expanded;
    private TreeTableModel<?> treeTableModel;
    private List<Object> ownChildren;

    public AbstractExpandableRow()
    {
    }

    public Node getParent() { return parent; }
    public void setParent(Node parent) { this.parent = parent; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }

    public TreeTableModel<?> getTreeTableModel()
    {
        if (treeTableModel == null && parent instanceof AbstractExpandableRow)
        {
            return ((AbstractExpandableRow) parent).getTreeTableModel();
        }
        return treeTableModel;
    }

    void setTreeTableModel(TreeTableModel<?> model) { treeTableModel = model; }

    public List<?> getChildren()
    {
        return ownChildren;
    }

    @SuppressWarnings("unchecked")
    public void setChildren(List<?> children)
    {
        ownChildren = (List<Object>) children;
    }

    public boolean hasChildren()
    {
        List<?> c = getChildren();
        return c != null && !c.isEmpty();
    }

    public boolean isExpandable()
    {
        return hasChildren();
    }

    public int getChildrenCount()
    {
        List<?> c = getChildren();
        return c == null ? 0 : c.size();
    }

    public void addChild(Object child)
    {
        if (getChildren() == null)
        {
            setChildren(new ArrayList<Object>());
        }
        @SuppressWarnings("unchecked")
        List<Object> c = (List<Object>) getChildren();
        c.add(child);
        if (child instanceof Node)
        {
            ((Node) child).setParent(this);
        }
    }

    private Node sibling(int delta)
    {
        if (!(parent instanceof ExpandableRow))
        {
            return null;
        }
        List<?> s = ((ExpandableRow) parent).getChildren();
        int i = s == null ? -1 : s.indexOf(this);
        int j = i + delta;
        return i < 0 || j < 0 || j >= s.size() ? null : (Node) s.get(j);
    }

    public Node getPreviousSibling() { return sibling(-1); }
    public Node getNextSibling() { return sibling(1); }

    /** @return the editing options of a cell (none here) */
    public Object[] getOptions() { return new Object[0]; }

    public void setValueAt(Object value, int columnIndex) { }
}
