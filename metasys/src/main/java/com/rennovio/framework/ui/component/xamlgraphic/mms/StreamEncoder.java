/*
 * Turns a value into a byte array and back through two subclass hooks: encode runs write over an
 * in-memory DataOutputStream, and decode runs read over the given bytes, so each subclass must
 * read its fields in exactly the order it writes them. The static helpers put a presence flag
 * before each string and send each time as a single long, so null can travel in both.
 */
package com.rennovio.framework.ui.component.xamlgraphic.mms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import com.rennovio.bacnet.BACnetEncoder;
import com.rennovio.bacnet.BACnetException;

/**
 * The payload encoders of the graphics exchange: each writes its fields in order (strings as UTF,
 * times as milliseconds UTC) and reads them back the same way.
 */
public abstract class StreamEncoder<T> extends BACnetEncoder<T>
{
    protected abstract void write(DataOutputStream out, T value) throws IOException;

    protected abstract T read(DataInputStream in) throws IOException;

    public byte[] encode(T value)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            write(out, value);
            out.flush();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            // ByteArrayOutputStream itself does not throw IOException, so one caught here comes
            // from a subclass's write or from writeUTF, and it is rethrown unchecked because
            // encode declares nothing.
            throw new IllegalStateException(e);
        }
    }

    public T decode(byte[] data) throws BACnetException
    {
        if (data == null)
        {
            throw new BACnetException("No payload");
        }
        try
        {
            return read(new DataInputStream(new ByteArrayInputStream(data)));
        }
        catch (IOException e)
        {
            // Running out of bytes (EOFException) or malformed UTF data arrives here and is
            // rethrown as a BACnetException with the cause attached.
            throw new BACnetException("Unreadable payload: " + e.getMessage(), e);
        }
    }

    protected static void writeString(DataOutputStream out, String s) throws IOException
    {
        // One boolean, then the UTF text: null becomes the single byte false and comes back as
        // null, while "" still writes a true flag. Text whose modified UTF-8 form exceeds 65535
        // bytes makes writeUTF throw.
        out.writeBoolean(s != null);
        if (s != null)
        {
            out.writeUTF(s);
        }
    }

    protected static String readString(DataInputStream in) throws IOException
    {
        return in.readBoolean() ? in.readUTF() : null;
    }

    protected static void writeCalendar(DataOutputStream out, Calendar c) throws IOException
    {
        // Long.MIN_VALUE marks a null calendar. Only the instant is kept, not the calendar's time
        // zone.
        out.writeLong(c == null ? Long.MIN_VALUE : c.getTimeInMillis());
    }

    protected static Calendar readCalendar(DataInputStream in) throws IOException
    {
        long t = in.readLong();
        if (t == Long.MIN_VALUE)
        {
            return null;
        }
        // Every decoded time is a UTC calendar holding the sent instant, whatever zone the writer
        // used.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(t);
        return c;
    }
}
