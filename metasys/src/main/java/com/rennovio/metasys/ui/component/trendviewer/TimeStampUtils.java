package com.rennovio.metasys.ui.component.trendviewer;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Reads the time stamps of trend samples, which the site gives in GMT (ISO 8601, with or without
 * an offset).
 */
public final class TimeStampUtils
{
    private TimeStampUtils()
    {
    }

    /** @throws DateTimeParseException when the text is no ISO 8601 time */
    public static Date getDateForGMTTimeStamp(String timeStamp)
    {
        String t = timeStamp.trim();
        try
        {
            return Date.from(OffsetDateTime.parse(t).toInstant());
        }
        catch (DateTimeParseException e)
        {
            Instant i = LocalDateTime.parse(t).toInstant(ZoneOffset.UTC);
            return Date.from(i);
        }
    }
}
