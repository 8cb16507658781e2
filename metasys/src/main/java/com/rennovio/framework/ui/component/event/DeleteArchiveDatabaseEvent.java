package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to run the request of a DeleteArchiveDatabaseDirectable.
 */
public class DeleteArchiveDatabaseEvent extends EventObject
{
    public DeleteArchiveDatabaseEvent(Object source)
    {
        super(source);
    }
}
