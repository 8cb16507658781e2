/*
 * Wraps one Calendar. Its Encoder sends only the instant as milliseconds, and the decoded object
 * holds a UTC calendar for the same instant, so the sender's time zone does not survive the trip.
 */
package com.rennovio.framework.ui.component.xamlgraphic.mms.siteinfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import com.rennovio.framework.ui.component.xamlgraphic.mms.StreamEncoder;

/**
 * The site's time, for the graphics page.
 */
public class SiteTimeResponse
{
    private final Calendar siteTime;

    public SiteTimeResponse(Calendar siteTime)
    {
        this.siteTime = siteTime;
    }

    public Calendar getSiteTime()
    {
        return siteTime;
    }

    public static class Encoder extends StreamEncoder<SiteTimeResponse>
    {
        public static final Encoder INSTANCE = new Encoder();

        protected void write(DataOutputStream out, SiteTimeResponse v) throws IOException
        {
            // A null time is written as the null marker and decodes back to null.
            writeCalendar(out, v.siteTime);
        }

        protected SiteTimeResponse read(DataInputStream in) throws IOException
        {
            return new SiteTimeResponse(readCalendar(in));
        }
    }
}
