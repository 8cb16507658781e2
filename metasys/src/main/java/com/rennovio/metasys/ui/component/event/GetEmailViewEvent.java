package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director for the E-mail destinations of a view.
 */
public class GetEmailViewEvent extends EventObject
{
    public GetEmailViewEvent(Object source)
    {
        super(source);
    }
}
