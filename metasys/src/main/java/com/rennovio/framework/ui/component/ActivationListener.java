package com.rennovio.framework.ui.component;

import java.util.EventListener;

/**
 * Told when a container becomes active or stops being active.
 */
public interface ActivationListener extends EventListener
{
    void activate();

    void deactivate();
}
