package com.rennovio.framework.ui.component;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.rennovio.framework.cpm.CPMListener;

/**
 * Keeps the background workers that refresh the values the open views show, so they can all be
 * stopped at once (at logout or when the views close), and watches attributes for the views'
 * listeners (read every few seconds by one such worker).
 */
public class ClientPropertyManager implements DirectableComponent, PropertySubject
{
    private static final ClientPropertyManager INSTANCE = new ClientPropertyManager();

    private final DirectableComponentHelper helper = new DirectableComponentHelper();
    private final List<Thread> workers = new ArrayList<Thread>();
    private final PropertyChangePoller poller = new PropertyChangePoller(5000);

    public static ClientPropertyManager getInstance()
    {
        return INSTANCE;
    }

    public synchronized void addWorker(Thread worker)
    {
        workers.add(worker);
    }

    public synchronized int getWorkerCount()
    {
        return workers.size();
    }

    /** Stops every worker and forgets it. */
    public synchronized void removeAllWorkers()
    {
        for (Thread t : workers)
        {
            t.interrupt();
        }
        workers.clear();
    }

    public void addComponentChangedListener(ComponentChangedListener l) { helper.addComponentChangedListener(l); }
    public void removeComponentChangedListener(ComponentChangedListener l) { helper.removeComponentChangedListener(l); }
    public void fireComponentChangedEvent(EventObject e) { helper.fireComponentChangedEvent(e); }

    /** @return what the manager watches (PropertyChangePoller.getWatched) */
    public List<String[]> getWatched()
    {
        return poller.getWatched();
    }

    public void addPropertyChangeListener(String reference, int propertyId, CPMListener listener) throws CPMException
    {
        poller.addPropertyChangeListener(reference, propertyId, listener);
    }

    public void removePropertyChangeListener(String reference, CPMListener listener)
    {
        poller.removePropertyChangeListener(reference, listener);
    }

    public void suspendPropertyChangeListener(String reference, CPMListener listener)
    {
        poller.suspendPropertyChangeListener(reference, listener);
    }

    public void resumePropertyChangeListener(String reference, CPMListener listener)
    {
        poller.resumePropertyChangeListener(reference, listener);
    }
}
