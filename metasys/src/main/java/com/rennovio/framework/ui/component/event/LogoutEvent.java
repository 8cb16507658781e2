package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to log the user out (the header's Log Off button).
 */
public class LogoutEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public LogoutEvent(Object source)
    {
        super(source);
    }
}
