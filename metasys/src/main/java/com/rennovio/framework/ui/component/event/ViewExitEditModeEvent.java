package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (ViewExitEditModeEvent).
 */
public class ViewExitEditModeEvent extends EventObject
{
    public ViewExitEditModeEvent(Object source)
    {
        super(source);
    }
}
