package com.rennovio.framework.ui.component;

import java.util.EventListener;

/**
 * Receives every event a directable component fires (the director is the usual listener).
 */
public interface ComponentChangedListener extends EventListener
{
    void componentChanged(ComponentChangedEvent event) throws ComponentException;
}
