package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Event a view fires to the director (SaveViewEvent: write the view's changed values).
 */
public class SaveViewEvent extends EventObject
{
    public SaveViewEvent(Object source)
    {
        super(source);
    }
}
