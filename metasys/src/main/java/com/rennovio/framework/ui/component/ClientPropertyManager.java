package com.rennovio.framework.ui.component;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Keeps the background workers that refresh the values the open views show, so they can all be
 * stopped at once (at logout or when the views close).
 */
public class ClientPropertyManager implements DirectableComponent
{
    private static final ClientPropertyManager INSTANCE = new ClientPropertyManager();

    private final DirectableComponentHelper helper = new DirectableComponentHelper();
    private final List<Thread> workers = new ArrayList<Thread>();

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
}
