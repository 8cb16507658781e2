package com.rennovio.framework.ui.component;

import com.rennovio.framework.ui.component.event.ImportArchiveDataEvent;
import com.rennovio.metasys.command.AbstractDirectableMcrCmd;

/**
 * A request to import archive data into an item. The director's command reads the inputs and sets the result.
 */
public class ImportArchiveDataDirectable extends AbstractDirectableMcrCmd
{
    private String reference;
    private String importName;
    private Boolean full;
    private String base64;
    private Integer returnValue;

    /** Runs the request (the result is set when this returns). */
    public void execute()
    {
        returnValue = null;
        fireComponentChangedEvent(new ImportArchiveDataEvent(this));
    }

    public String getReference() { return reference; }
    public void setReference(String v) { reference = v; }
    public String getImportName() { return importName; }
    public void setImportName(String v) { importName = v; }
    public Boolean getFull() { return full; }
    public void setFull(Boolean v) { full = v; }
    public String getBase64() { return base64; }
    public void setBase64(String v) { base64 = v; }
    public Integer getReturnValue() { return returnValue; }
    public void setReturnValue(Integer v) { returnValue = v; }

    /** @return the error the server returned, or null: these requests return a status code (0 = done) */
    public com.rennovio.domain.core.Error getErrorObject()
    {
        return returnValue == null || returnValue.intValue() == 0 ? null : new com.rennovio.domain.core.Error(returnValue.intValue(), null);
    }
}
