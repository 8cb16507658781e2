package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a view fires to the director (GetViewEvent: read the view's data).
 */
public class GetViewEvent extends EventObject
{
    public GetViewEvent(Object source)
    {
        super(source);
    }
}
