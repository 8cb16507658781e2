package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a component fires to the director (SendCommandEvent).
 */
public class SendCommandEvent extends EventObject
{
    public SendCommandEvent(Object source)
    {
        super(source);
    }
}
