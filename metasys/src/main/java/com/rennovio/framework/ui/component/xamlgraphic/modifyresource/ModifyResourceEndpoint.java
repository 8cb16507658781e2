/*
 * Handles a modify request, whose payload is read as a UTF reference, an int attribute id and a
 * UTF value. It reads the attribute's current property, converts the entered text with
 * DefaultCVModel.valueOf against that property's data, and writes the result through
 * ItemMonitoringAndCommandingWS. The reply carries a Boolean that is true only when the error text
 * is empty, followed by that text.
 */
package com.rennovio.framework.ui.component.xamlgraphic.modifyresource;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import com.rennovio.domain.getview.Property;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.PagePayload;
import com.rennovio.framework.ui.component.xamlgraphic.PropertyReader;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.command.DefaultCVModel;

/**
 * Writes a value the graphic's user entered: a modify request (reference, attribute id, value as
 * text) is written in the attribute's own type, and answered with success and the error text.
 */
public class ModifyResourceEndpoint extends MessageEndpoint
{
    private static final Logger logger = Logger.getLogger(ModifyResourceEndpoint.class);

    public ModifyResourceEndpoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.MODIFY_RESOURCE_SERVICE_JAVA.getValue(), transport, executor);
    }

    protected void receive(Message message)
    {
        if (message.getType() != DataServiceMessageType.MODIFY_RESOURCE_REQUEST.getValue())
        {
            // Any other message type is refused by throwing, and nothing is answered.
            throw new UnsupportedOperationException("ModifyResourceEndpoint received an unexpected message type.");
        }
        String reference;
        int attributeId;
        String value;
        try
        {
            DataInputStream in = PagePayload.read(message);
            reference = in.readUTF();
            attributeId = in.readInt();
            value = in.readUTF();
        }
        catch (IOException e)
        {
            // An unreadable payload is only logged. No response is sent, so the page gets no
            // answer for that request.
            logger.error("Unreadable modify request", e);
            return;
        }
        // The empty string stands for success. The failures below replace it with a text, and the
        // reply's Boolean is computed from it.
        String error = "";
        try
        {
            PropertyReader item = new PropertyReader(reference, attributeId);
            Property current = item.get(attributeId);
            // A missing attribute is reported in the reply rather than thrown.
            if (current == null)
            {
                error = "No attribute " + attributeId + " in " + reference;
            }
            else
            {
                ItemMonitoringAndCommandingWS.writePropertyMultiple(reference, attributeId,
                        DefaultCVModel.valueOf(current.getData(), value), item.getClassId(), -1);
            }
        }
        catch (Exception e)
        {
            // An exception without a message falls back to toString, so the reply still names the
            // exception class.
            error = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        try
        {
            // Sent for both success and failure; if sending fails, the failure is only logged.
            transport.send(PagePayload.reply(message, DataServiceMessageType.MODIFY_RESOURCE_RESPONSE,
                    PagePayload.write(Boolean.valueOf(error.isEmpty()), error)));
        }
        catch (MetasysMessagingException e)
        {
            logger.error("Unable to answer the modify request", e);
        }
    }
}
