package com.rennovio.metasys.ui.component.device;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The destinations of a destinations view, in the order of the server's list.
 */
public class DestinationsListModel extends AbstractListModel<DestinationModel>
{
    private final List<DestinationModel> elements = new ArrayList<DestinationModel>();

    public int getSize()
    {
        return elements.size();
    }

    public DestinationModel getElementAt(int index)
    {
        return elements.get(index);
    }

    /** @return the destinations */
    @SuppressWarnings("rawtypes")
    public List getElements()
    {
        return elements;
    }

    public void add(DestinationModel destination)
    {
        elements.add(destination);
        fireIntervalAdded(this, elements.size() - 1, elements.size() - 1);
    }

    public void remove(int index)
    {
        elements.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    public void clear()
    {
        int n = elements.size();
        elements.clear();
        if (n > 0)
        {
            fireIntervalRemoved(this, 0, n - 1);
        }
    }

    /** Tells the list a destination's label may have changed. */
    public void changed(int index)
    {
        fireContentsChanged(this, index, index);
    }
}
