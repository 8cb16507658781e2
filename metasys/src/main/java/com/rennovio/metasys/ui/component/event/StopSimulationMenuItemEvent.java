package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to stop the simulation (the simulation menu item or closing the simulation window).
 */
public class StopSimulationMenuItemEvent extends EventObject
{
    public StopSimulationMenuItemEvent(Object source)
    {
        super(source);
    }
}
