package com.rennovio.metasys.ui.component.tlm.data;

/**
 * One record of a trend log multiple: when, and either the items' values or an event (a log
 * status change such as logging enabled, or another event) with its text.
 */
public class TLMSample {

    /** The kinds of record. */
    public static final int VALUES = 0;
    public static final int LOG_STATUS_EVENT = 1;
    public static final int OTHER_EVENT = 2;

    private final long time;
    private final int kind;
    private final String eventText;
    private final TLMData tlmData = new TLMData();

    public TLMSample(long time, int kind, String eventText) {
        this.time = time;
        this.kind = kind;
        this.eventText = eventText;
    }

    /** @return the time of the record (milliseconds since 1970) */
    public long getTime() {
        return time;
    }

    public boolean isEvent() {
        return kind != VALUES;
    }

    public boolean isLogStatusEvent() {
        return kind == LOG_STATUS_EVENT;
    }

    public String getEventText() {
        return eventText;
    }

    public TLMData getTlmData() {
        return tlmData;
    }
}
