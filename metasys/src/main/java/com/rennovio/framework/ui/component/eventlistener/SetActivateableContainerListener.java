/*
 * Callback for receiving a SetActivateableContainerEvent; the event carries only its source, so a
 * handler reads any needed data from that object.
 */
package com.rennovio.framework.ui.component.eventlistener;

import com.rennovio.framework.ui.component.event.SetActivateableContainerEvent;

import java.util.EventListener;

/**
 * Listens for SetActivateableContainerEvent.
 */
public interface SetActivateableContainerListener extends EventListener
{
    void setActivateableContainer(SetActivateableContainerEvent event);
}
