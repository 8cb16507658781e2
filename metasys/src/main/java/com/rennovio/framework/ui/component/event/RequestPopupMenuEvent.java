package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (RequestPopupMenuEvent).
 */
public class RequestPopupMenuEvent extends EventObject
{
    public RequestPopupMenuEvent(Object source)
    {
        super(source);
    }
}
