package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to run the request of a ExportArchiveDataDirectable.
 */
public class ExportArchiveDataEvent extends EventObject
{
    public ExportArchiveDataEvent(Object source)
    {
        super(source);
    }
}
