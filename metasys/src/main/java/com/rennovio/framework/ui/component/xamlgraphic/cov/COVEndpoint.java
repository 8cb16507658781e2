/*
 * Serves the page's change-of-value subscriptions. Register and deregister requests, or a
 * pre-fetch map, fill a map from item reference to attribute ids. Each registration also adds this
 * endpoint as a ClientPropertyManager listener and at once sends the current value, read through
 * PropertyReader. Later propertyChange callbacks keep only the registered ids and send those. Both
 * paths build a COV_UPDATE through send. While suspended nothing is sent, and resume resends the
 * current values of every registration on the executor.
 */
package com.rennovio.framework.ui.component.xamlgraphic.cov;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import com.rennovio.domain.getview.Property;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.framework.cpm.CPMListener;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.CPMException;
import com.rennovio.framework.ui.component.ClientPropertyManager;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.PagePayload;
import com.rennovio.framework.ui.component.xamlgraphic.PropertyReader;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * Keeps the values the graphic shows: the page registers items and attributes (a register request:
 * count, then reference and attribute id for each), the graphic's own text pre-registers what it names.
 * Each value goes to the page at once and again when the client property manager first reads it and
 * each time it sees it change, as a COV update (count, then reference, attribute id and value text for
 * each); none goes while the graphic's tab is hidden, and the current values go when it shows again.
 */
public class COVEndpoint extends MessageEndpoint implements IDisposable, CPMListener
{
    private static final Logger logger = Logger.getLogger(COVEndpoint.class);

    /**
     * Guarded by this object's monitor, since every access is in a synchronized block or method;
     * the tree collections keep references and ids sorted.
     */
    private final Map<String, Set<Integer>> registrations = new TreeMap<String, Set<Integer>>();
    /**
     * Kept to stop registrations after shutdown and to run resume's resend off the caller's
     * thread.
     */
    private final ExecutorService executor;
    /**
     * Volatile so that a change made on one thread is seen by senders on another without taking
     * the monitor.
     */
    private volatile boolean suspended;

    public COVEndpoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.COV_SERVICE_JAVA.getValue(), transport, executor);
        this.executor = executor;
    }

    protected void receive(Message message)
    {
        // Both request types share one layout: an int count n, then n pairs of a UTF reference and
        // an int attribute id.
        boolean register = message.getType() == DataServiceMessageType.COV_REGISTER_REQUEST.getValue();
        if (!register && message.getType() != DataServiceMessageType.COV_DEREGISTER_REQUEST.getValue())
        {
            throw new UnsupportedOperationException("Unexpected message type sent to COVEndpoint.");
        }
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(message.getPayload()));
            int n = in.readInt();
            // Pairs are applied one at a time, so if the payload ends early the pairs already read
            // stay applied and the IOException is logged.
            for (int i = 0; i < n; i++)
            {
                String ref = in.readUTF();
                int attr = in.readInt();
                if (register)
                {
                    register(ref, attr);
                }
                else
                {
                    deregister(ref, attr);
                }
            }
        }
        catch (IOException e)
        {
            logger.error("Unreadable registration", e);
        }
    }

    public void register(String reference, int attributeId)
    {
        synchronized (this)
        {
            // After shutdown a registration is ignored entirely: nothing is watched, stored or
            // sent.
            if (executor.isShutdown())
            {
                return; // the browser is closed
            }
            // Registering an id that is already present leaves the set unchanged, but it still
            // calls addPropertyChangeListener again and resends the value.
            Set<Integer> attrs = registrations.get(reference);
            if (attrs == null)
            {
                attrs = new TreeSet<Integer>();
                registrations.put(reference, attrs);
            }
            attrs.add(Integer.valueOf(attributeId));
            try
            {
                ClientPropertyManager.getInstance().addPropertyChangeListener(reference, attributeId, this);
            }
            catch (CPMException e)
            {
                logger.error("Unable to watch " + reference, e);
            }
        }
        // The read and send happen outside the monitor, so a slow server read doesn't block other
        // registrations or change callbacks.
        if (!suspended)
        {
            sendCurrent(reference, Collections.singleton(Integer.valueOf(attributeId)));
        }
    }

    public synchronized void deregister(String reference, int attributeId)
    {
        Set<Integer> attrs = registrations.get(reference);
        if (attrs != null)
        {
            attrs.remove(Integer.valueOf(attributeId));
            // Listeners are removed per reference, so removal waits until the reference's last id
            // is gone; an unknown pair does nothing.
            if (attrs.isEmpty())
            {
                registrations.remove(reference);
                ClientPropertyManager.getInstance().removePropertyChangeListener(reference, this);
            }
        }
    }

    private void sendCurrent(String reference, Collection<Integer> attributeIds)
    {
        List<Property> values = new ArrayList<Property>();
        try
        {
            // Reads all the ids in one call. If the read throws, the list stays empty and nothing
            // is sent. Ids the item lacks are skipped.
            PropertyReader item = new PropertyReader(reference, attributeIds.stream().mapToInt(Integer::intValue).toArray());
            for (Integer id : attributeIds)
            {
                Property p = item.get(id.intValue());
                if (p != null)
                {
                    values.add(p);
                }
            }
        }
        catch (RuntimeException e)
        {
            logger.error("Unable to read " + reference, e);
        }
        send(reference, values);
    }

    private void send(String reference, Collection<Property> values)
    {
        // An empty list sends no message, so a failed read or a change to unregistered attributes
        // leaves the page untouched.
        if (values.isEmpty())
        {
            return;
        }
        List<Object> payload = new ArrayList<Object>();
        // A flat list for PagePayload.write: two values of reference R give 2, R, id1, text1, R,
        // id2, text2.
        payload.add(Integer.valueOf(values.size()));
        for (Property p : values)
        {
            payload.add(reference);
            payload.add(p.getId());
            payload.add(DataTypeFactory.getDataType(p.getData()).getFormatedData());
        }
        try
        {
            PagePayload.send(transport, DataServiceTaskID.COV_SERVICE_JAVA, DataServiceTaskID.COV_SERVICE_CSHARP,
                    DataServiceMessageType.COV_UPDATE, PagePayload.write(payload.toArray()));
        }
        catch (MetasysMessagingException e)
        {
            logger.error("Unable to send the values of " + reference, e);
        }
    }

    /** The registered values among those the client property manager saw change. */
    public void propertyChange(PropertyChangeEvent event)
    {
        List<Property> values = new ArrayList<Property>();
        synchronized (this)
        {
            Set<Integer> attrs = registrations.get(event.getPropertyName());
            // Treats the property name as the item reference and the new value as a collection of
            // Property objects; an unregistered reference keeps none.
            for (Object o : (Collection<?>) event.getNewValue())
            {
                if (attrs != null && attrs.contains(((Property) o).getId()))
                {
                    values.add((Property) o);
                }
            }
        }
        // Changes that arrive while suspended are dropped, not queued; resume makes up for them by
        // reading the current values again.
        if (!suspended)
        {
            send(event.getPropertyName(), values);
        }
    }

    public void handleFault(String errorCode, int pollID, Object arg)
    {
        logger.debug("No value of " + arg + ": " + errorCode);
    }

    /**
     * Registers what the graphic's text names before the page asks (reference to attribute ids).
     */
    public void executePreFetchRegistrationRequest(Map types)
    {
        if (types == null)
        {
            return;
        }
        // A value may be a Number or an Iterable of Numbers, and any other value is skipped; an
        // element that isn't a Number throws ClassCastException.
        for (Object o : types.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            Object v = e.getValue();
            if (v instanceof Iterable)
            {
                for (Object a : (Iterable) v)
                {
                    register(String.valueOf(e.getKey()), ((Number) a).intValue());
                }
            }
            else if (v instanceof Number)
            {
                register(String.valueOf(e.getKey()), ((Number) v).intValue());
            }
        }
    }

    /**
     * A deep copy, so resume's background task can iterate over it without holding the monitor.
     */
    public synchronized Map<String, Set<Integer>> getRegistrations()
    {
        Map<String, Set<Integer>> copy = new TreeMap<String, Set<Integer>>();
        for (Map.Entry<String, Set<Integer>> e : registrations.entrySet())
        {
            copy.put(e.getKey(), new TreeSet<Integer>(e.getValue()));
        }
        return copy;
    }

    public void suspend() { suspended = true; }
    public void resume()
    {
        suspended = false;
        // The resend reads each registered reference once, for all of its ids.
        executor.submit(() -> getRegistrations().forEach(this::sendCurrent));
    }
    public boolean isSuspended() { return suspended; }

    /** Drops the registrations; the endpoint goes on answering the page (a refreshed graphic registers again). */
    public synchronized void cleanUp()
    {
        // Listeners are removed before clearing, while the references are still known.
        for (String reference : registrations.keySet())
        {
            ClientPropertyManager.getInstance().removePropertyChangeListener(reference, this);
        }
        registrations.clear();
    }
}
