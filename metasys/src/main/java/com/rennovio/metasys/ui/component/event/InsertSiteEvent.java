package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to insert a site into the new archive.
 */
public class InsertSiteEvent extends EventObject
{
    public InsertSiteEvent(Object source)
    {
        super(source);
    }
}
