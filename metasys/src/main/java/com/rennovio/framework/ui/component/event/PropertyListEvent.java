package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to run the request of a PropertyListDirectable.
 */
public class PropertyListEvent extends EventObject
{
    public PropertyListEvent(Object source)
    {
        super(source);
    }
}
