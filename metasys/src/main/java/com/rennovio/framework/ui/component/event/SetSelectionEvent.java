package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (SetSelectionEvent).
 */
public class SetSelectionEvent extends EventObject
{
    public SetSelectionEvent(Object source)
    {
        super(source);
    }
}
