package com.rennovio.framework.ui.component;

import com.rennovio.framework.cpm.CPMListener;

/**
 * Watches attributes of items for a listener: the listener is told when a value it registered
 * for changes, until it is removed; a suspended listener is not read for.
 */
public interface PropertySubject
{
    void addPropertyChangeListener(String reference, int propertyId, CPMListener listener) throws CPMException;

    void removePropertyChangeListener(String reference, CPMListener listener);

    void suspendPropertyChangeListener(String reference, CPMListener listener);

    void resumePropertyChangeListener(String reference, CPMListener listener);
}
