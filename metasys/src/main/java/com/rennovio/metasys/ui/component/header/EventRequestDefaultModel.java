package com.rennovio.metasys.ui.component.header;

import com.rennovio.domain.event.EventListItem;

/**
 * One entry of an event list as the header reads it (the acknowledged events list): the event's
 * unique id, state and annotation count.
 */
public class EventRequestDefaultModel
{
    private final EventListItem item;

    public EventRequestDefaultModel(EventListItem item)
    {
        this.item = item;
    }

    public EventListItem getEventListItem()
    {
        return item;
    }

    public String getUniqueIdentifier()
    {
        return item.getUniqueIdentifier();
    }

    public String getState()
    {
        return item.getState();
    }

    public String getAnnotationCount()
    {
        return item.getAnnotationCount();
    }

    public String toString()
    {
        return item.getUniqueIdentifier() + " (" + item.getState() + ")";
    }
}
