package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director for the event enrollment settings of an EEO view.
 */
public class GetEEOViewEvent extends EventObject
{
    public GetEEOViewEvent(Object source)
    {
        super(source);
    }
}
