package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (SetSelectedItemEvent).
 */
public class SetSelectedItemEvent extends EventObject
{
    public SetSelectedItemEvent(Object source)
    {
        super(source);
    }
}
