/*
 * An immutable holder for one trend point, written and rebuilt by TrendResponse's encoder. It
 * holds the value's text as shown, the time, the raw float value, and a status that may be null
 * when built here but is never null after decoding.
 */
package com.rennovio.framework.ui.component.xamlgraphic.mms.trend;

import java.util.Calendar;

/**
 * One trend sample: its value as shown, its time, its raw value and its status.
 */
public class TrendSample
{
    private final String formattedValue;
    private final Calendar timeStamp;
    private final float rawValue;
    private final Integer status;

    public TrendSample(String formattedValue, Calendar timeStamp, float rawValue, Integer status)
    {
        this.formattedValue = formattedValue;
        this.timeStamp = timeStamp;
        this.rawValue = rawValue;
        this.status = status;
    }

    public String getFormattedValue() { return formattedValue; }
    public Calendar getTimeStamp() { return timeStamp; }
    public float getRawValue() { return rawValue; }
    public Integer getStatus() { return status; }
}
