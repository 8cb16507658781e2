/*
 * Handles a command request in three stages: decode the reference and the command id, send the
 * command through a SendCommandDirectable, then reply with a boolean success flag and an error
 * text. An unreadable payload is logged and gets no reply. A runtime failure while sending still
 * gets a reply, with the exception's text as the error.
 */
package com.rennovio.framework.ui.component.xamlgraphic.commanding;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import com.rennovio.domain.command.Command;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.PagePayload;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.SendCommandDirectable;

/**
 * Sends a command a button of the graphic gives: a command request (reference, command id) goes to
 * the item as the command view sends it, and is answered with success and the server's error text.
 */
public class CommandingEndpoint extends MessageEndpoint
{
    private static final Logger logger = Logger.getLogger(CommandingEndpoint.class);

    public CommandingEndpoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.COMMANDING_SERVICE_JAVA.getValue(), transport, executor);
    }

    protected void receive(Message message)
    {
        if (message.getType() != DataServiceMessageType.COMMAND_REQUEST.getValue())
        {
            throw new UnsupportedOperationException("CommandingEndpoint received an unexpected message type.");
        }
        String reference;
        String commandId;
        // Reads the reference and then the command id, each as modified UTF-8; a payload that ends
        // early throws EOFException, an IOException, and returns through the catch.
        try
        {
            DataInputStream in = PagePayload.read(message);
            reference = in.readUTF();
            commandId = in.readUTF();
        }
        catch (IOException e)
        {
            logger.error("Unreadable command request", e);
            return;
        }
        String error;
        try
        {
            Command request = new Command();
            request.setId(commandId);
            SendCommandDirectable d = MetasysComponentFactory.instance().createSendCommandDirectable();
            d.setReference(reference);
            d.setCommand(request);
            d.sendTheCommand();
            // With no return value the request counts as failed with the text "No answer";
            // otherwise the creation error decides, and a null or empty one means success.
            error = d.getReturnValue() == null ? "No answer" : d.getCreateError();
        }
        catch (RuntimeException e)
        {
            // Some runtime exceptions carry no message, so toString supplies at least the
            // exception's class name.
            error = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        try
        {
            // On success the error is written as "", so the reply always holds a boolean then a
            // string; an error "Denied" gives false, "Denied".
            boolean ok = error == null || error.isEmpty();
            transport.send(PagePayload.reply(message, DataServiceMessageType.COMMAND_RESPONSE,
                    PagePayload.write(Boolean.valueOf(ok), ok ? "" : error)));
        }
        catch (MetasysMessagingException e)
        {
            logger.error("Unable to answer the command request", e);
        }
    }
}
