package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to run the request of a BackupArchiveDatabaseDirectable.
 */
public class BackupArchiveDatabaseEvent extends EventObject
{
    public BackupArchiveDatabaseEvent(Object source)
    {
        super(source);
    }
}
