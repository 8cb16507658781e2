/*
 * Answers a request whose payload is never read. The subclass makes the response value and its
 * encoder turns it into bytes. The reply goes from the Java task id to the viewer task id given at
 * construction and carries the request's tracker. A failed send is logged, not thrown, so the
 * caller of process gets no sign that the page missed the answer.
 */
package com.rennovio.framework.ui.component.xamlgraphic;

import org.apache.log4j.Logger;

import com.rennovio.bacnet.BACnetEncoder;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpointAddress;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * Answers a request that carries nothing but its type: Java makes the response and sends it back
 * with the request's tracker.
 */
public abstract class OutboundMessageProcessor<TResponse> implements MessageProcessor
{
    protected final Logger logger;
    protected final ITransport transport;
    private final DataServiceTaskID javaTaskId;
    private final DataServiceTaskID csharpTaskId;

    public OutboundMessageProcessor(DataServiceTaskID javaTaskId, DataServiceTaskID csharpTaskId, Logger logger,
            ITransport transport)
    {
        this.javaTaskId = javaTaskId;
        this.csharpTaskId = csharpTaskId;
        this.logger = logger;
        this.transport = transport;
    }

    protected abstract BACnetEncoder<TResponse> getResponseEncoder();

    protected abstract DataServiceMessageType getResponseMessageType();

    protected abstract TResponse process();

    /**
     * Only the incoming message's tracker is used; its payload and type play no part in the
     * answer.
     */
    public void process(Message message)
    {
        TResponse response = process();
        // Both ends use 0 for the other two address parts. The flags are the same as the ones
        // PagePayload.reply sets for answers (true, false, false), not the false that
        // PagePayload.send uses for messages of its own.
        Message reply = new Message(new MessageEndpointAddress(javaTaskId.getValue(), 0, 0),
                new MessageEndpointAddress(csharpTaskId.getValue(), 0, 0), getResponseEncoder().encode(response),
                getResponseMessageType().getValue(), true, false, false, message.getTracker());
        try
        {
            transport.send(reply);
        }
        catch (MetasysMessagingException e)
        {
            logger.error("Error sending the response", e);
        }
    }
}
