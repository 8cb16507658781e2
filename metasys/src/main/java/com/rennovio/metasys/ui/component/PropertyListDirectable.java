package com.rennovio.metasys.ui.component;

import com.rennovio.domain.getpropertylist.PropertyList;

import com.rennovio.framework.ui.component.event.PropertyListEvent;
import com.rennovio.metasys.command.AbstractDirectableMcrCmd;

/**
 * A request for the property list of a class of object. The director's command reads the inputs and sets the result.
 */
public class PropertyListDirectable extends AbstractDirectableMcrCmd
{
    private String reference;
    private String classId;
    private String classVersion;
    private String filter;
    private PropertyList returnValue;

    /** Runs the request (the result is set when this returns). */
    public void execute()
    {
        returnValue = null;
        fireComponentChangedEvent(new PropertyListEvent(this));
    }

    public String getReference() { return reference; }
    public void setReference(String v) { reference = v; }
    public String getClassId() { return classId; }
    public void setClassId(String v) { classId = v; }
    public String getClassVersion() { return classVersion; }
    public void setClassVersion(String v) { classVersion = v; }
    public String getFilter() { return filter; }
    public void setFilter(String v) { filter = v; }
    public PropertyList getReturnValue() { return returnValue; }
    public void setReturnValue(PropertyList v) { returnValue = v; }

    /** @return the error the server returned, or null: these requests return a status code (0 = done) */
    public com.rennovio.domain.core.Error getErrorObject()
    {
        return null;
    }
}
