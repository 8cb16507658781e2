/*
 * Holds one message of the graphics exchange and converts it to and from a fixed big-endian byte
 * layout written with DataOutputStream. encode and decode must keep the same field order. The
 * header takes 43 bytes: six address ints (24), the type (4), three booleans (3), the tracker (8)
 * and the payload length (4). A 10-byte payload therefore encodes to 53 bytes. createReply builds
 * the matching answer by swapping the two addresses and keeping the tracker, so the sender can
 * pair the reply with its request.
 */
package com.rennovio.framework.ui.component.messaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message of the graphics exchange: source and destination task, message type, flags, a tracker
 * that pairs a reply with its request, and the encoded payload.
 * Encoded as: src task, os, device, dest task, os, device (ints), type (int), reply, urgent, broadcast
 * (booleans), tracker (long), payload length (int) and payload.
 */
public class Message
{
    private final MessageEndpointAddress source;
    private final MessageEndpointAddress destination;
    private final byte[] payload;
    private final int type;
    private final boolean reply;
    private final boolean urgent;
    private final boolean broadcast;
    private final long tracker;

    public Message(MessageEndpointAddress source, MessageEndpointAddress destination, byte[] payload, int type,
            boolean reply, boolean urgent, boolean broadcast, long tracker)
    {
        this.source = source;
        this.destination = destination;
        // A null payload becomes an empty array, so encode can always write payload.length.
        this.payload = payload == null ? new byte[0] : payload;
        this.type = type;
        this.reply = reply;
        this.urgent = urgent;
        this.broadcast = broadcast;
        this.tracker = tracker;
    }

    public MessageEndpointAddress getSource() { return source; }
    public MessageEndpointAddress getDestination() { return destination; }
    /**
     * The array is returned as stored, so changes made through it change this message.
     */
    public byte[] getPayload() { return payload; }
    public int getType() { return type; }
    public boolean isReply() { return reply; }
    public boolean isUrgent() { return urgent; }
    public boolean isBroadcast() { return broadcast; }
    public long getTracker() { return tracker; }

    /**
     * @return the reply to this message: back to its source, same type and tracker, with this payload
     */
    public Message createReply(byte[] replyPayload)
    {
        // A reply is never a broadcast, always has reply set, and keeps the request's type,
        // tracker and urgency.
        return new Message(destination, source, replyPayload, type, true, urgent, false, tracker);
    }

    public byte[] encode()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            write(out, source);
            write(out, destination);
            out.writeInt(type);
            out.writeBoolean(reply);
            out.writeBoolean(urgent);
            out.writeBoolean(broadcast);
            out.writeLong(tracker);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            // A ByteArrayOutputStream does not fail on write, so the checked IOException is
            // rethrown unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    private static void write(DataOutputStream out, MessageEndpointAddress a) throws IOException
    {
        out.writeInt(a.getTaskId());
        out.writeInt(a.getOs());
        out.writeInt(a.getDeviceId());
    }

    private static MessageEndpointAddress read(DataInputStream in) throws IOException
    {
        // Java evaluates the arguments left to right, so the three ints are read as task, os and
        // device, matching write.
        return new MessageEndpointAddress(in.readInt(), in.readInt(), in.readInt());
    }

    public static Message decode(byte[] data) throws MetasysMessagingException
    {
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            MessageEndpointAddress src = read(in);
            MessageEndpointAddress dest = read(in);
            int type = in.readInt();
            boolean reply = in.readBoolean();
            boolean urgent = in.readBoolean();
            boolean broadcast = in.readBoolean();
            long tracker = in.readLong();
            int n = in.readInt();
            // Capping n at the total data length stops a corrupt length from allocating a huge
            // array. A length that passes the check can still exceed the remaining bytes: with 43
            // bytes of data and n = 5, readFully hits the end and the EOFException is rethrown as
            // a MetasysMessagingException.
            if (n < 0 || n > data.length)
            {
                throw new MetasysMessagingException("Bad payload length " + n);
            }
            byte[] payload = new byte[n];
            in.readFully(payload);
            return new Message(src, dest, payload, type, reply, urgent, broadcast, tracker);
        }
        catch (IOException e)
        {
            throw new MetasysMessagingException("Unreadable message", e);
        }
    }
}
