package com.rennovio.framework.cpm;

import java.beans.PropertyChangeListener;

/**
 * A listener of the client property manager: told of the attribute values that changed (the
 * event's new value is the Collection of changed Property objects) and of a failed read.
 */
public interface CPMListener extends PropertyChangeListener
{
    /**
     * @param errorCode why the read failed
     * @param pollID the registration that failed
     * @param arg the reference read
     */
    void handleFault(String errorCode, int pollID, Object arg);
}
