package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (UpdateStatusBarIconEvent).
 */
public class UpdateStatusBarIconEvent extends EventObject
{
    public UpdateStatusBarIconEvent(Object source)
    {
        super(source);
    }
}
