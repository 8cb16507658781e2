package com.rennovio.framework.ui.component.xamlgraphic.cov;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * Keeps the values the graphic shows: the page registers items and attributes (a register request:
 * count, then reference and attribute id for each), the graphic's own text pre-registers what it names,
 * and updates stop while the graphic's tab is hidden.
 */
public class COVEndpoint extends MessageEndpoint implements IDisposable
{
    private static final Logger logger = Logger.getLogger(COVEndpoint.class);

    private final Map<String, Set<Integer>> registrations = new TreeMap<String, Set<Integer>>();
    private volatile boolean suspended;

    public COVEndpoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.COV_SERVICE_JAVA.getValue(), transport, executor);
    }

    protected void receive(Message message)
    {
        boolean register = message.getType() == DataServiceMessageType.COV_REGISTER_REQUEST.getValue();
        if (!register && message.getType() != DataServiceMessageType.COV_DEREGISTER_REQUEST.getValue())
        {
            throw new UnsupportedOperationException("Unexpected message type sent to COVEndpoint.");
        }
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(message.getPayload()));
            int n = in.readInt();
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

    public synchronized void register(String reference, int attributeId)
    {
        Set<Integer> attrs = registrations.get(reference);
        if (attrs == null)
        {
            attrs = new TreeSet<Integer>();
            registrations.put(reference, attrs);
        }
        attrs.add(Integer.valueOf(attributeId));
    }

    public synchronized void deregister(String reference, int attributeId)
    {
        Set<Integer> attrs = registrations.get(reference);
        if (attrs != null)
        {
            attrs.remove(Integer.valueOf(attributeId));
            if (attrs.isEmpty())
            {
                registrations.remove(reference);
            }
        }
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
    public void resume() { suspended = false; }
    public boolean isSuspended() { return suspended; }

    public synchronized void cleanUp()
    {
        registrations.clear();
        transport.unregister(this);
    }
}
