/*
 * Keeps the ComponentChangedListeners in a Swing EventListenerList. On each fire it wraps the
 * event once and gives that same wrapper to every listener. A ComponentException from one listener
 * is logged and the rest are still called. cleanUp drops every registration at once.
 */
package com.rennovio.framework.ui.component;

import java.util.EventObject;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * Keeps the listeners of a directable component and hands each fired event to them, wrapped in a
 * ComponentChangedEvent whose source is the event's source.
 */
public class DirectableComponentHelper
{
    private static final Logger logger = Logger.getLogger(DirectableComponentHelper.class);

    private EventListenerList listeners = new EventListenerList();

    public void addComponentChangedListener(ComponentChangedListener l)
    {
        // EventListenerList keeps duplicates, so a listener added twice is called twice per event.
        if (l != null)
        {
            listeners.add(ComponentChangedListener.class, l);
        }
    }

    public void removeComponentChangedListener(ComponentChangedListener l)
    {
        listeners.remove(ComponentChangedListener.class, l);
    }

    public int getListenerCount()
    {
        return listeners.getListenerCount(ComponentChangedListener.class);
    }

    public void fireComponentChangedEvent(EventObject e)
    {
        ComponentChangedEvent event = new ComponentChangedEvent(e);
        // getListeners returns a copy, so adding or removing a listener while an event is being
        // delivered takes effect only from the next event.
        for (ComponentChangedListener l : listeners.getListeners(ComponentChangedListener.class))
        {
            try
            {
                l.componentChanged(event);
            }
            catch (ComponentException ex)
            {
                // Only ComponentException is caught; a runtime exception stops delivery to the
                // listeners after the one that threw.
                logger.error("Component event failed: " + e.getClass().getName(), ex);
            }
        }
    }

    public void cleanUp()
    {
        // The list is replaced rather than emptied one by one, so the listener count is 0
        // afterwards.
        listeners = new EventListenerList();
    }
}
