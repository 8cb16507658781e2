package com.rennovio.framework.ui.component.xamlgraphic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpointAddress;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * The plain payloads of the graphics page's service messages (as the COV registrations): strings
 * as modified UTF-8, numbers as ints, flags as booleans, lists as a count then the items.
 */
public final class PagePayload
{
    private PagePayload()
    {
    }

    /** @return the values written one after the other (String, Integer, Boolean or a List of Strings) */
    public static byte[] write(Object... values)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            for (Object v : values)
            {
                if (v instanceof Integer)
                {
                    out.writeInt(((Integer) v).intValue());
                }
                else if (v instanceof Boolean)
                {
                    out.writeBoolean(((Boolean) v).booleanValue());
                }
                else if (v instanceof List)
                {
                    List<?> list = (List<?>) v;
                    out.writeInt(list.size());
                    for (Object o : list)
                    {
                        out.writeUTF(String.valueOf(o));
                    }
                }
                else
                {
                    out.writeUTF(v == null ? "" : v.toString());
                }
            }
            out.flush();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataInputStream read(Message message)
    {
        return new DataInputStream(new ByteArrayInputStream(message.getPayload()));
    }

    /** Sends a message of its own (not an answer) from a Java service to its page service. */
    public static void send(ITransport transport, DataServiceTaskID from, DataServiceTaskID to,
            DataServiceMessageType type, byte[] payload) throws MetasysMessagingException
    {
        transport.send(new Message(new MessageEndpointAddress(from.getValue(), 0, 0),
                new MessageEndpointAddress(to.getValue(), 0, 0), payload, type.getValue(), false, false, false, 0));
    }

    /** @return the answer to a request: back to its sender with its tracker, of the response type */
    public static Message reply(Message request, DataServiceMessageType type, byte[] payload)
    {
        return new Message(request.getDestination(), request.getSource(), payload, type.getValue(), true, false,
                false, request.getTracker());
    }
}
