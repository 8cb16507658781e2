/*
 * Names an item and a time range. Its Encoder writes the reference, then the start, then the end,
 * each of which may be null, and reads them back in the same order.
 */
package com.rennovio.framework.ui.component.xamlgraphic.mms.trend;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import com.rennovio.framework.ui.component.xamlgraphic.mms.StreamEncoder;

/**
 * The page asks for the trend samples of an item between two times.
 */
public class TrendRequest
{
    private final String reference;
    private final Calendar startDateTime;
    private final Calendar endDateTime;

    public TrendRequest(String reference, Calendar startDateTime, Calendar endDateTime)
    {
        this.reference = reference;
        // Both calendars are stored as given, without copying, so later changes made by the caller
        // show through the getters.
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    public String getReference() { return reference; }
    public Calendar getStartDateTime() { return startDateTime; }
    public Calendar getEndDateTime() { return endDateTime; }

    public static class Encoder extends StreamEncoder<TrendRequest>
    {
        public static final Encoder INSTANCE = new Encoder();

        protected void write(DataOutputStream out, TrendRequest v) throws IOException
        {
            writeString(out, v.reference);
            writeCalendar(out, v.startDateTime);
            writeCalendar(out, v.endDateTime);
        }

        protected TrendRequest read(DataInputStream in) throws IOException
        {
            // Java evaluates these arguments left to right, which keeps the two calendars in
            // start-then-end order; splitting this into separate reads must keep that order.
            return new TrendRequest(readString(in), readCalendar(in), readCalendar(in));
        }
    }
}
