package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director for the schedule of an enhanced schedule view.
 */
public class GetEnhancedScheduleViewEvent extends EventObject
{
    public GetEnhancedScheduleViewEvent(Object source)
    {
        super(source);
    }
}
