package com.rennovio.metasys.ui.component;

import com.rennovio.domain.getview.ViewData;

import com.rennovio.framework.ui.component.event.GetConfigViewEvent;
import com.rennovio.metasys.command.AbstractDirectableMcrCmd;

/**
 * A request for the configuration view of a new object. The director's command reads the inputs and sets the result.
 */
public class GetConfigViewDirectable extends AbstractDirectableMcrCmd
{
    private String reference;
    private Integer classId;
    private String classVersion;
    private ViewData returnValue;

    /** Runs the request (the result is set when this returns). */
    public void execute()
    {
        returnValue = null;
        fireComponentChangedEvent(new GetConfigViewEvent(this));
    }

    public String getReference() { return reference; }
    public void setReference(String v) { reference = v; }
    public Integer getClassId() { return classId; }
    public void setClassId(Integer v) { classId = v; }
    public String getClassVersion() { return classVersion; }
    public void setClassVersion(String v) { classVersion = v; }
    public ViewData getReturnValue() { return returnValue; }
    public void setReturnValue(ViewData v) { returnValue = v; }

    /** @return the error the server returned, or null: these requests return a status code (0 = done) */
    public com.rennovio.domain.core.Error getErrorObject()
    {
        return null;
    }
}
