/*
 * Callback for receiving a RequestPopupMenuEvent, whose only content is the source object that
 * fired it.
 */
package com.rennovio.framework.ui.component.eventlistener;

import com.rennovio.framework.ui.component.event.RequestPopupMenuEvent;

import java.util.EventListener;

/**
 * Listens for RequestPopupMenuEvent.
 */
public interface RequestPopupMenuListener extends EventListener
{
    void requestPopupMenu(RequestPopupMenuEvent event);
}
