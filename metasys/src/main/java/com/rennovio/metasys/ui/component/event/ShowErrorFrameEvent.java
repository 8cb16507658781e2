package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to show the error window.
 */
public class ShowErrorFrameEvent extends EventObject
{
    public ShowErrorFrameEvent(Object source)
    {
        super(source);
    }
}
