/* Stand-in for the commercial JIDE type of the same name (not served by any registry; jide-oss serves the rest of
 * com.jidesoft.list): written from the project's callers over Swing's own list model; only the members used. */
package com.jidesoft.list;

import java.util.BitSet;

import javax.swing.AbstractListModel;

/**
 * The model of a dual list: all items on one side, and which of them are selected (shown on the other
 * side). Subclasses give the items.
 */
public abstract class AbstractDualListModel extends AbstractListModel<Object>
{
    private final BitSet selected = new BitSet();

    public void addSelectionInterval(int index0, int index1)
    {
        int a = Math.min(index0, index1);
        int b = Math.max(index0, index1);
        if (a < 0)
        {
            return;
        }
        selected.set(a, b + 1);
        fireContentsChanged(this, a, b);
    }

    public void removeSelectionInterval(int index0, int index1)
    {
        int a = Math.min(index0, index1);
        int b = Math.max(index0, index1);
        if (a < 0)
        {
            return;
        }
        selected.clear(a, b + 1);
        fireContentsChanged(this, a, b);
    }

    public boolean isSelectedIndex(int index)
    {
        return selected.get(index);
    }

    public int[] getSelectedIndices()
    {
        return selected.stream().filter(i -> i < getSize()).toArray();
    }

    public void selectAll()
    {
        if (getSize() > 0)
        {
            addSelectionInterval(0, getSize() - 1);
        }
    }

    public void clearSelection()
    {
        selected.clear();
        if (getSize() > 0)
        {
            fireContentsChanged(this, 0, getSize() - 1);
        }
    }

    protected void fireIntervalAdded(int index0, int index1)
    {
        fireIntervalAdded(this, index0, index1);
    }

    protected void fireIntervalRemoved(int index0, int index1)
    {
        fireIntervalRemoved(this, index0, index1);
    }
}
