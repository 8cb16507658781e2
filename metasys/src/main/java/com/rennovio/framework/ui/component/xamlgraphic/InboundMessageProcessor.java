/*
 * Decodes an incoming message's payload with the subclass's encoder and passes the typed request
 * to the subclass's process method, and sends nothing back. A payload that fails to decode is
 * logged and dropped, so the typed process method never sees it.
 */
package com.rennovio.framework.ui.component.xamlgraphic;

import org.apache.log4j.Logger;

import com.rennovio.bacnet.BACnetEncoder;
import com.rennovio.bacnet.BACnetException;
import com.rennovio.framework.ui.component.messaging.Message;

/**
 * Handles a message that asks Java to do something and wants no answer.
 */
public abstract class InboundMessageProcessor<TRequest> implements MessageProcessor
{
    protected final Logger logger;

    public InboundMessageProcessor(Logger logger)
    {
        this.logger = logger;
    }

    protected abstract BACnetEncoder<TRequest> getRequestEncoder();

    protected abstract void process(TRequest request);

    public void process(Message message)
    {
        try
        {
            process(getRequestEncoder().decode(message.getPayload()));
        }
        catch (BACnetException e)
        {
            logger.error("Error decoding message", e);
        }
    }
}
