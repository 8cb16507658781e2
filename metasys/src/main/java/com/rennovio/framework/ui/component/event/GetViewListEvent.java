package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (GetViewListEvent).
 */
public class GetViewListEvent extends EventObject
{
    public GetViewListEvent(Object source)
    {
        super(source);
    }
}
