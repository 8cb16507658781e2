/*
 * The descriptor vector is itself the event source, so no separate field holds it.
 */
package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;
import java.util.Vector;

import com.rennovio.framework.ui.component.menu.MenuEnablementDescriptor;

/**
 * Asks the director to enable or disable menu items.
 */
public class SetMenuEnablementEvent extends EventObject
{
    public SetMenuEnablementEvent(Vector<MenuEnablementDescriptor> descriptors)
    {
        super(descriptors);
    }

    /**
     * The unchecked cast holds because the only constructor sets the source to a descriptor
     * vector.
     */
    @SuppressWarnings("unchecked")
    public Vector<MenuEnablementDescriptor> getDescriptors()
    {
        return (Vector<MenuEnablementDescriptor>) getSource();
    }
}
