package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to run the request of a GetConfigViewDirectable.
 */
public class GetConfigViewEvent extends EventObject
{
    public GetConfigViewEvent(Object source)
    {
        super(source);
    }
}
