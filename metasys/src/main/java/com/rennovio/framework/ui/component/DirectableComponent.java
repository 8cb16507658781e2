package com.rennovio.framework.ui.component;

import java.util.EventObject;

/**
 * A component whose events go to the component director.
 */
public interface DirectableComponent
{
    void addComponentChangedListener(ComponentChangedListener listener);

    void removeComponentChangedListener(ComponentChangedListener listener);

    void fireComponentChangedEvent(EventObject event);
}
