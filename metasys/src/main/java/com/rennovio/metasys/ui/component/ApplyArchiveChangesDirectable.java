/*
 * Holds an archive name, a reference and an integer result, and broadcasts an ApplyChangesEvent to
 * registered listeners when applyArchiveChanges is called. Listener registration and event firing
 * are delegated to a DirectableComponentHelper created in the constructor.
 */
package com.rennovio.metasys.ui.component;

import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.framework.ui.component.event.ApplyChangesEvent;

import java.util.EventObject;

import org.apache.log4j.Logger;

public class ApplyArchiveChangesDirectable implements DirectableComponent
{
    private static final Logger   cat          = Logger.getLogger( ApplyArchiveChangesDirectable.class );
    private DirectableComponentHelper componentHelper = null;
    /**
     * Name and reference start as empty strings rather than null, so the getters return a non-null
     * value until a setter is given null.
     */
    private String                    archiveName     = new String( "" );
    private String                    reference       = new String( "" );
    /**
     * Stays null until setReturnValue is called; getReturnValue and getErrorCode both read this
     * same field.
     */
    private Integer                   returnValue     = null;

    public ApplyArchiveChangesDirectable()
    {
        setComponentHelper( new DirectableComponentHelper() );
    }

    /**
     * The event carries this object as its source, so a listener can read the name and reference
     * from it and report back through setReturnValue.
     */
    public void applyArchiveChanges()
    {
        fireComponentChangedEvent( new ApplyChangesEvent( this ) );
    }

    public void setArchiveName( String newName )
    {
        archiveName = newName;
    }

    public String getArchiveName()
    {
        return archiveName;
    }

    public void setReference( String newRef )
    {
        reference = newRef;
    }

    public String getReference()
    {
        return reference;
    }

    public void setReturnValue( Integer value )
    {
        returnValue = value;
    }

    public Integer getReturnValue()
    {
        return returnValue;
    }

    public Integer getErrorCode()
    {
        return returnValue;
    }

    public void addComponentChangedListener( ComponentChangedListener componentChangedListener )
    {
        getComponentHelper().addComponentChangedListener( componentChangedListener );
    }

    public void fireComponentChangedEvent( EventObject event )
    {
        getComponentHelper().fireComponentChangedEvent( event );
    }

    public void removeComponentChangedListener( ComponentChangedListener componentChangedListener )
    {
        getComponentHelper().removeComponentChangedListener( componentChangedListener );
    }

    private DirectableComponentHelper getComponentHelper()
    {
        return componentHelper;
    }

    private void setComponentHelper( DirectableComponentHelper newValue )
    {
        this.componentHelper = newValue;
    }
}
