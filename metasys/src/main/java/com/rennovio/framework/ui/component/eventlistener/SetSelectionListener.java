/*
 * Callback for receiving a SetSelectionEvent, which carries nothing beyond the source object that
 * fired it.
 */
package com.rennovio.framework.ui.component.eventlistener;

import com.rennovio.framework.ui.component.event.SetSelectionEvent;

import java.util.EventListener;

/**
 * Listens for SetSelectionEvent.
 */
public interface SetSelectionListener extends EventListener
{
    void setSelection(SetSelectionEvent event);
}
