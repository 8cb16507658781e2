/*
 * Holds the samples found for one item, whether they are analog, and an error text;
 * fromErrorMessage builds one with no reference and no samples. The Encoder writes the reference,
 * the analog flag, the error text and the sample count, then for each sample its shown text, time,
 * raw float and status. read rebuilds each TrendSample in that same order.
 */
package com.rennovio.framework.ui.component.xamlgraphic.mms.trend;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.rennovio.framework.ui.component.xamlgraphic.mms.StreamEncoder;

/**
 * The trend samples of an item (oldest first), whether they are analog, or the error that stopped
 * the request.
 */
public class TrendResponse
{
    private final String reference;
    private final List<TrendSample> samples;
    private final boolean analog;
    private final String errorMessage;

    public TrendResponse(String reference, List<TrendSample> samples, boolean analog, String errorMessage)
    {
        this.reference = reference;
        // A null list becomes an empty one, so the encoder's size call and loop always have a
        // list. fromErrorMessage relies on this.
        this.samples = samples == null ? new ArrayList<TrendSample>() : samples;
        this.analog = analog;
        this.errorMessage = errorMessage;
    }

    public static TrendResponse fromErrorMessage(String errorMessage)
    {
        return new TrendResponse(null, null, false, errorMessage);
    }

    public String getReference() { return reference; }
    public List<TrendSample> getSamples() { return samples; }
    public boolean isAnalog() { return analog; }
    public String getErrorMessage() { return errorMessage; }

    public static class Encoder extends StreamEncoder<TrendResponse>
    {
        public static final Encoder INSTANCE = new Encoder();

        protected void write(DataOutputStream out, TrendResponse v) throws IOException
        {
            writeString(out, v.reference);
            out.writeBoolean(v.analog);
            writeString(out, v.errorMessage);
            out.writeInt(v.samples.size());
            for (TrendSample s : v.samples)
            {
                writeString(out, s.getFormattedValue());
                writeCalendar(out, s.getTimeStamp());
                out.writeFloat(s.getRawValue());
                // A null status is sent as 0, so it decodes as Integer 0 rather than null; every
                // decoded sample has a status.
                out.writeInt(s.getStatus() == null ? 0 : s.getStatus().intValue());
            }
        }

        protected TrendResponse read(DataInputStream in) throws IOException
        {
            String ref = readString(in);
            boolean analog = in.readBoolean();
            String err = readString(in);
            // A negative count leaves the loop unrun and the list empty.
            int n = in.readInt();
            List<TrendSample> l = new ArrayList<TrendSample>();
            for (int i = 0; i < n; i++)
            {
                // Arguments evaluate left to right, which matches the write order: text, time,
                // float, int.
                l.add(new TrendSample(readString(in), readCalendar(in), in.readFloat(), Integer.valueOf(in.readInt())));
            }
            return new TrendResponse(ref, l, analog, err);
        }
    }
}
