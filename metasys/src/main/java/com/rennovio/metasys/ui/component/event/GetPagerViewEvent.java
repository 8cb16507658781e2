package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director for the Pager destinations of a view.
 */
public class GetPagerViewEvent extends EventObject
{
    public GetPagerViewEvent(Object source)
    {
        super(source);
    }
}
