package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to run the request of a CreateArchiveDatabaseDirectable.
 */
public class CreateArchiveDatabaseEvent extends EventObject
{
    public CreateArchiveDatabaseEvent(Object source)
    {
        super(source);
    }
}
