package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director for the printer destinations of a view.
 */
public class GetPrinterViewEvent extends EventObject
{
    public GetPrinterViewEvent(Object source)
    {
        super(source);
    }
}
