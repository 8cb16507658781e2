package com.rennovio.framework.ui.component;

import com.rennovio.framework.ui.component.event.ExportArchiveDataEvent;
import com.rennovio.metasys.command.AbstractDirectableMcrCmd;

/**
 * A request to export an item's archive data to a file. The director's command reads the inputs and sets the result.
 */
public class ExportArchiveDataDirectable extends AbstractDirectableMcrCmd
{
    private String reference;
    private String fileName;
    private String dateTime;
    private Boolean full;
    private String payload;
    private Integer returnValue;

    /** Runs the request (the result is set when this returns). */
    public void execute()
    {
        returnValue = null;
        fireComponentChangedEvent(new ExportArchiveDataEvent(this));
    }

    public String getReference() { return reference; }
    public void setReference(String v) { reference = v; }
    public String getFileName() { return fileName; }
    public void setFileName(String v) { fileName = v; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String v) { dateTime = v; }
    public Boolean getFull() { return full; }
    public void setFull(Boolean v) { full = v; }
    public String getPayload() { return payload; }
    public void setPayload(String v) { payload = v; }
    public Integer getReturnValue() { return returnValue; }
    public void setReturnValue(Integer v) { returnValue = v; }

    /** @return the error the server returned, or null: these requests return a status code (0 = done) */
    public com.rennovio.domain.core.Error getErrorObject()
    {
        return returnValue == null || returnValue.intValue() == 0 ? null : new com.rennovio.domain.core.Error(returnValue.intValue(), null);
    }
}
