/*
 * Keeps listeners in insertion order without duplicates. Every method synchronizes on the
 * instance, so adds, removes and reads never overlap.
 */
package com.rennovio.framework.ui.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ListenerList over an ArrayList; a listener added twice is kept once.
 */
public class DefaultListenerList<T> implements ListenerList<T>
{
    private final List<T> listeners = new ArrayList<T>();

    public synchronized void add(T listener)
    {
        // Null is ignored and an equal listener is not added again, so each listener is notified
        // once per round.
        if (listener != null && !listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public synchronized void remove(T listener)
    {
        listeners.remove(listener);
    }

    public synchronized Collection<T> getListeners()
    {
        // Returning a copy lets callers iterate outside the lock while others add or remove.
        return new ArrayList<T>(listeners);
    }

    public synchronized void clear()
    {
        listeners.clear();
    }
}
