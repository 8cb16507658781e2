package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (ViewEnterEditModeEvent).
 */
public class ViewEnterEditModeEvent extends EventObject
{
    public ViewEnterEditModeEvent(Object source)
    {
        super(source);
    }
}
