package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to read the attributes a read-properties request names.
 */
public class ReadPropertiesEvent extends EventObject
{
    public ReadPropertiesEvent(Object source)
    {
        super(source);
    }
}
