package com.rennovio.framework.ui.component;

/**
 * Makes the components of the client; the components it makes report to its listener.
 */
public interface ComponentFactory
{
    void setComponentChangedListener(ComponentChangedListener listener);

    ComponentChangedListener getComponentChangedListener();
}
