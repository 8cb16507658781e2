/*
 * Keeps one registration per item and listener pair, holding the attribute ids asked for and the
 * last value read for each. A daemon thread started by the first registration polls them. Each
 * poll snapshots the non-suspended registrations under this object's lock, then reads every item
 * outside the lock, so slow reads do not block registration calls. A listener is told only of
 * attributes whose value text differs from the last read, which on the first read is every
 * attribute returned with a value.
 */
package com.rennovio.framework.ui.component;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import com.rennovio.domain.getview.Property;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.Items;
import com.rennovio.framework.cpm.CPMListener;
import com.rennovio.framework.util.ReadPropertyUtil;

/**
 * Reads the registered attributes of items every few seconds and tells each listener the values
 * of its item read first and those that changed since the last read. Its thread starts with the
 * first registration and goes to the client property manager's workers, so stopping those stops it.
 */
public class PropertyChangePoller implements PropertySubject
{
    private static final Logger logger = Logger.getLogger(PropertyChangePoller.class);

    /** One listener's attributes of one item. */
    private static final class Registration
    {
        final String reference;
        final CPMListener listener;
        final Set<Integer> ids = new LinkedHashSet<Integer>();
        /**
         * Keeps the last value text per attribute id, and keeps it while suspended, so after a
         * resume only values that differ from those before the suspension are reported.
         */
        final Map<Integer, String> last = new LinkedHashMap<Integer, String>();
        boolean suspended;

        Registration(String reference, CPMListener listener)
        {
            this.reference = reference;
            this.listener = listener;
        }
    }

    private final List<Registration> registrations = new ArrayList<Registration>();
    private final long periodMillis;
    private Thread worker;
    /**
     * Incremented for each failed read and passed to that listener's handleFault.
     */
    private int nextPollId;

    /** @param periodMillis the time between two reads */
    public PropertyChangePoller(long periodMillis)
    {
        this.periodMillis = periodMillis;
    }

    /**
     * The caller must hold the lock. Returns null when the pair is not registered, and remove then
     * removes nothing.
     */
    private Registration find(String reference, CPMListener listener)
    {
        for (Registration r : registrations)
        {
            if (r.listener == listener && r.reference.equals(reference))
            {
                return r;
            }
        }
        return null;
    }

    public synchronized void addPropertyChangeListener(String reference, int propertyId, CPMListener listener) throws CPMException
    {
        if (reference == null || listener == null)
        {
            throw new CPMException("No item or listener to register");
        }
        Registration r = find(reference, listener);
        if (r == null)
        {
            r = new Registration(reference, listener);
            registrations.add(r);
        }
        // A set, so repeating an id adds nothing. A newly added id has no last value, so its first
        // read is reported.
        r.ids.add(Integer.valueOf(propertyId));
        // A new thread starts only when none exists or the last one has ended, e.g. after the
        // property manager stopped its workers; it then polls every registration again.
        if (worker == null || !worker.isAlive())
        {
            worker = new Thread(new Runnable()
            {
                public void run()
                {
                    loop();
                }
            }, "property-change-poller");
            worker.setDaemon(true);
            ClientPropertyManager.getInstance().addWorker(worker);
            worker.start();
        }
    }

    public synchronized void removePropertyChangeListener(String reference, CPMListener listener)
    {
        registrations.remove(find(reference, listener));
    }

    public synchronized void suspendPropertyChangeListener(String reference, CPMListener listener)
    {
        Registration r = find(reference, listener);
        if (r != null)
        {
            r.suspended = true;
        }
    }

    public synchronized void resumePropertyChangeListener(String reference, CPMListener listener)
    {
        Registration r = find(reference, listener);
        if (r != null)
        {
            r.suspended = false;
        }
    }

    /**
     * @return what is watched, one row a registration: the item, its attribute ids, the values last
     *         read (id=value) and whether it is suspended
     */
    public synchronized List<String[]> getWatched()
    {
        List<String[]> rows = new ArrayList<String[]>();
        for (Registration r : registrations)
        {
            // Each row holds texts, e.g. ids "[85, 86]" and last values "{85=72.0}", or "{}"
            // before the first read.
            rows.add(new String[] { r.reference, r.ids.toString(), r.last.toString(), String.valueOf(r.suspended) });
        }
        return rows;
    }

    private void loop()
    {
        try
        {
            // Ends when the thread is interrupted, either at this check or during the sleep.
            while (!Thread.currentThread().isInterrupted())
            {
                pollOnce();
                Thread.sleep(periodMillis);
            }
        }
        catch (InterruptedException e)
        {
            // stopped with the other workers
        }
    }

    /** Reads every active registration once and tells the listeners what was read first or changed. */
    public void pollOnce()
    {
        // Taken under the lock and read outside it, so a registration removed meanwhile can still
        // be read and reported in this round.
        List<Registration> active = new ArrayList<Registration>();
        synchronized (this)
        {
            for (Registration r : registrations)
            {
                if (!r.suspended)
                {
                    active.add(r);
                }
            }
        }
        for (Registration r : active)
        {
            List<Integer> ids;
            synchronized (this)
            {
                ids = new ArrayList<Integer>(r.ids);
            }
            Items items = ReadPropertyUtil.createWithIdenticalAttributeLists(r.reference, java.util.Collections.singletonList(r.reference),
                    ids, null).execute();
            if (items == null || items.getItems() == null || items.getItems().isEmpty())
            {
                // A missing or empty answer skips this registration and leaves its last values as
                // they were.
                r.listener.handleFault("read failed", nextPollId++, r.reference);
                continue;
            }
            Item item = items.getItems().get(0);
            Collection<Property> changed = new ArrayList<Property>();
            if (item.getObject() != null && item.getObject().getProperty() != null)
            {
                for (Property p : item.getObject().getProperty())
                {
                    if (p.getId() == null || p.getData() == null)
                    {
                        continue;
                    }
                    // Values compare as text. With last 85="72.0", a read of 72.0 gives no event,
                    // while 73.5 replaces it and is reported.
                    String value = String.valueOf(p.getData().getCurrentValue());
                    String before;
                    synchronized (this)
                    {
                        // put returns the previous text, which is null on the first read. It never
                        // equals the value, so the first read counts as a change.
                        before = r.last.put(p.getId(), value);
                    }
                    if (!value.equals(before))
                    {
                        p.setObjectReference(r.reference);
                        changed.add(p);
                    }
                }
            }
            if (!changed.isEmpty())
            {
                try
                {
                    // The event's property name is the item reference, its old value is null, and
                    // its new value is the collection of changed properties.
                    r.listener.propertyChange(new PropertyChangeEvent(this, r.reference, null, changed));
                }
                catch (RuntimeException e)
                {
                    // Logged and swallowed so that a failing listener does not stop the others
                    // from being told.
                    logger.error("A listener of " + r.reference + " failed", e);
                }
            }
        }
    }
}
