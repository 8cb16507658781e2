package com.rennovio.metasys.ui.component;

import com.rennovio.framework.ui.component.event.DeleteArchiveDatabaseEvent;
import com.rennovio.metasys.command.AbstractDirectableMcrCmd;

/**
 * A request to delete an archive database. The director's command reads the inputs and sets the result.
 */
public class DeleteArchiveDatabaseDirectable extends AbstractDirectableMcrCmd
{
    private String archiveName;
    private Integer returnValue;

    /** Runs the request (the result is set when this returns). */
    public void execute()
    {
        returnValue = null;
        fireComponentChangedEvent(new DeleteArchiveDatabaseEvent(this));
    }

    public String getArchiveName() { return archiveName; }
    public void setArchiveName(String v) { archiveName = v; }
    public Integer getReturnValue() { return returnValue; }
    public void setReturnValue(Integer v) { returnValue = v; }

    /** @return the error the server returned, or null: these requests return a status code (0 = done) */
    public com.rennovio.domain.core.Error getErrorObject()
    {
        return returnValue == null || returnValue.intValue() == 0 ? null : new com.rennovio.domain.core.Error(returnValue.intValue(), null);
    }
}
