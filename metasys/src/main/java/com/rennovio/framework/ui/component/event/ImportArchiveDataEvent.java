package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to run the request of a ImportArchiveDataDirectable.
 */
public class ImportArchiveDataEvent extends EventObject
{
    public ImportArchiveDataEvent(Object source)
    {
        super(source);
    }
}
