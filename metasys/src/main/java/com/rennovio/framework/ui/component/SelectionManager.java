/*
 * Tracks the last selected component and the active container from selection and container events.
 * An event's source may be the component itself or an ObjectInstanceWrapper around it; other
 * sources are ignored.
 */
package com.rennovio.framework.ui.component;

import com.rennovio.framework.ui.component.event.SetActivateableContainerEvent;
import com.rennovio.framework.ui.component.event.SetSelectionEvent;
import com.rennovio.framework.ui.component.eventlistener.SetActivateableContainerListener;
import com.rennovio.framework.ui.component.eventlistener.SetSelectionListener;

/**
 * Remembers what was selected last (the item the menus act on) and which container is active.
 */
public class SelectionManager implements SetSelectionListener, SetActivateableContainerListener
{
    private Selectable lastSelected;
    private Activateable parentActivateable;

    public Selectable getLastSelectedComponent() { return lastSelected; }

    public void setLastSelectedComponent(Selectable s)
    {
        // Selecting the same component again keeps it selected; selecting another, or null,
        // unselects the previous one first.
        if (lastSelected != null && lastSelected != s)
        {
            lastSelected.unselect();
        }
        lastSelected = s;
    }

    public Activateable getParentActivateable() { return parentActivateable; }

    /**
     * Makes this container the active one, and the one before it inactive.
     */
    public void activateContainer(Activateable a)
    {
        // Activating the current container again does nothing, so it is not deactivated and
        // reactivated.
        if (parentActivateable == a)
        {
            return;
        }
        if (parentActivateable != null)
        {
            // The old container is deactivated before the new one is activated; passing null only
            // deactivates the old one.
            parentActivateable.deactivateContainer();
        }
        parentActivateable = a;
        if (a != null)
        {
            a.activateContainer();
        }
    }

    public void setSelection(SetSelectionEvent event)
    {
        Object s = event.getSource();
        if (s instanceof ObjectInstanceWrapper)
        {
            // Unwrapped first, so wrapped and plain sources are handled alike.
            s = ((ObjectInstanceWrapper) s).getInstance();
        }
        if (s instanceof Selectable)
        {
            setLastSelectedComponent((Selectable) s);
        }
    }

    public void setActivateableContainer(SetActivateableContainerEvent event)
    {
        Object s = event.getSource();
        if (s instanceof ObjectInstanceWrapper)
        {
            s = ((ObjectInstanceWrapper) s).getInstance();
        }
        if (s instanceof Activateable)
        {
            activateContainer((Activateable) s);
        }
    }
}
