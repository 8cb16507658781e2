package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to show the action queue.
 */
public class ViewActionQEvent extends EventObject
{
    public ViewActionQEvent(Object source)
    {
        super(source);
    }
}
