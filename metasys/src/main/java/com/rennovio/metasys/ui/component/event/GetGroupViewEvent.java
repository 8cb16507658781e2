package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director for the members of a group view.
 */
public class GetGroupViewEvent extends EventObject
{
    public GetGroupViewEvent(Object source)
    {
        super(source);
    }
}
