package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (ApplyChangesEvent).
 */
public class ApplyChangesEvent extends EventObject
{
    public ApplyChangesEvent(Object source)
    {
        super(source);
    }
}
