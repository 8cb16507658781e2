/*
 * Routes each incoming message to the processor registered for its type, keyed by the request
 * message type's value. Subclasses register processors in initializeMessageProcessors, which the
 * constructor calls after the base endpoint is built with the Java task ID's value.
 */
package com.rennovio.framework.ui.component.xamlgraphic;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * An endpoint whose message types each have a processor.
 */
public abstract class AbstractEndpoint extends MessageEndpoint
{
    private final Map<Integer, MessageProcessor> processors = new HashMap<Integer, MessageProcessor>();

    public AbstractEndpoint(DataServiceTaskID taskIDJava, DataServiceTaskID taskIDCSharp, ITransport transport,
            ExecutorService executor)
    {
        super(taskIDJava.getValue(), transport, executor);
        // This call runs before subclass field initializers, so overrides must not rely on
        // subclass fields; the processors map already exists here.
        initializeMessageProcessors(taskIDJava, taskIDCSharp, transport);
    }

    protected abstract void initializeMessageProcessors(DataServiceTaskID taskIDJava, DataServiceTaskID taskIDCSharp,
            ITransport transport);

    protected void addMessageProcessor(MessageProcessor p)
    {
        // A second processor for the same type replaces the first.
        processors.put(Integer.valueOf(p.getRequestMessageType().getValue()), p);
    }

    protected void receive(Message message)
    {
        MessageProcessor p = processors.get(Integer.valueOf(message.getType()));
        if (p == null)
        {
            // A type with no processor throws instead of being dropped.
            throw new UnsupportedOperationException("Unexpected message type " + message.getType());
        }
        p.process(message);
    }
}
