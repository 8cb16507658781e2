/*
 * Serves value-list requests sent to the VALUE_LIST_SERVICE_JAVA task. It reads a reference and an
 * attribute id from the message payload, looks up the property with PropertyReader, derives its
 * DataType, and answers through the endpoint's transport with a VALUE_LIST_RESPONSE listing the
 * display values of the type's options. A missing property, type or option set yields an empty
 * list. A request that can't be read or looked up gets no reply, only a log entry.
 */
package com.rennovio.framework.ui.component.xamlgraphic.valuelist;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import com.rennovio.domain.getview.Property;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.PagePayload;
import com.rennovio.framework.ui.component.xamlgraphic.PropertyReader;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * Lists the values an attribute can take (its enumeration's labels) for the graphic's pick lists:
 * a request (reference, attribute id) is answered with the labels (none for a free value).
 */
public class ValueListEndpoint extends MessageEndpoint
{
    private static final Logger logger = Logger.getLogger(ValueListEndpoint.class);

    public ValueListEndpoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.VALUE_LIST_SERVICE_JAVA.getValue(), transport, executor);
    }

    protected void receive(Message message)
    {
        // This check sits outside the try, so the UnsupportedOperationException for any other
        // message type leaves receive instead of being logged here.
        if (message.getType() != DataServiceMessageType.VALUE_LIST_REQUEST.getValue())
        {
            throw new UnsupportedOperationException("ValueListEndpoint received an unexpected message type.");
        }
        List<String> labels = new ArrayList<String>();
        try
        {
            // The payload must hold a UTF string and then a 4-byte int, in that order; reading
            // them in another order would misread the request.
            DataInputStream in = PagePayload.read(message);
            String reference = in.readUTF();
            int attributeId = in.readInt();
            // Each null along the property → type → options chain skips ahead, leaving labels
            // empty instead of failing.
            Property p = new PropertyReader(reference, attributeId).get(attributeId);
            DataType t = p == null ? null : DataTypeFactory.getDataType(p.getData());
            Option[] options = t == null ? null : t.getOptions();
            if (options != null)
            {
                for (Option o : options)
                {
                    // Labels keep the order of the options, duplicates included.
                    labels.add(o.getDisplayValue());
                }
            }
        }
        catch (IOException e)
        {
            // A truncated or malformed payload ends the call without any reply, so the requester
            // hears nothing back.
            logger.error("Unreadable value list request", e);
            return;
        }
        catch (RuntimeException e)
        {
            // A runtime failure during lookup likewise returns without replying.
            logger.error("Unable to read the value list", e);
            return;
        }
        try
        {
            // PagePayload.reply builds the answer from the request message, with the labels
            // serialized by PagePayload.write.
            transport.send(PagePayload.reply(message, DataServiceMessageType.VALUE_LIST_RESPONSE,
                    PagePayload.write(labels)));
        }
        catch (MetasysMessagingException e)
        {
            // A failed send is only logged; nothing retries it.
            logger.error("Unable to answer the value list request", e);
        }
    }
}
