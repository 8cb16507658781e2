/*
 * Keeps the listeners registered for value updates of each item reference, in the order the
 * references were first registered, and drops all of them at once; component-changed listeners are
 * held by a helper that these methods delegate to.
 */
package com.rennovio.framework.ui.component.valueupdates;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;

/**
 * Keeps, per item reference, the components registered for value updates of that item; the logout
 * drops them all.
 */
public class ValueUpdateManagerImpl implements DirectableComponent
{
    private final DirectableComponentHelper helper = new DirectableComponentHelper();
    /**
     * register and deregisterAll guard this map with the instance lock; the component-changed
     * methods take no lock.
     */
    private final Map<String, List<Object>> registrations = new LinkedHashMap<String, List<Object>>();

    public synchronized void register(String reference, Object listener)
    {
        List<Object> l = registrations.get(reference);
        if (l == null)
        {
            // A copy-on-write list lets a reader walk one reference's listeners while register
            // adds to it.
            l = new CopyOnWriteArrayList<Object>();
            registrations.put(reference, l);
        }
        // There is no duplicate check, so the same listener registered twice is listed twice.
        l.add(listener);
    }

    /** Drops every registration. */
    public synchronized void deregisterAll()
    {
        registrations.clear();
    }

    public void addComponentChangedListener(ComponentChangedListener listener)
    {
        helper.addComponentChangedListener(listener);
    }

    public void removeComponentChangedListener(ComponentChangedListener listener)
    {
        helper.removeComponentChangedListener(listener);
    }

    public void fireComponentChangedEvent(EventObject event)
    {
        helper.fireComponentChangedEvent(event);
    }
}
