package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (GetClassInfoEvent).
 */
public class GetClassInfoEvent extends EventObject
{
    public GetClassInfoEvent(Object source)
    {
        super(source);
    }
}
