package com.rennovio.metasys.ui.component;

/**
 * A graphic that can be the one associated with a field device.
 */
public interface AssociableGraphic
{
    boolean isAssociatedGraphic();
}
