package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (NavNodeStatusChangedEvent).
 */
public class NavNodeStatusChangedEvent extends EventObject
{
    public NavNodeStatusChangedEvent(Object source)
    {
        super(source);
    }
}
