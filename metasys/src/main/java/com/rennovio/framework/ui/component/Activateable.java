package com.rennovio.framework.ui.component;

import java.util.EventListener;

/**
 * A container that becomes the active one of the main window.
 */
public interface Activateable
{
    void activateContainer();

    void deactivateContainer();

    void deactivateContainer(Activateable activateable);

    void addActivationListener(EventListener listener);

    void removeActivationListener(EventListener listener);
}
