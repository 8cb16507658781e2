package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to read the header's data (the alarms) from the server again.
 */
public class UpdateHeaderEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public UpdateHeaderEvent(Object source)
    {
        super(source);
    }
}
