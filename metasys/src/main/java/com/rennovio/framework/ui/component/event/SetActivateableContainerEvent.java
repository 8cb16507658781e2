package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (SetActivateableContainerEvent).
 */
public class SetActivateableContainerEvent extends EventObject
{
    public SetActivateableContainerEvent(Object source)
    {
        super(source);
    }
}
