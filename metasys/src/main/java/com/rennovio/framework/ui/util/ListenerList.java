package com.rennovio.framework.ui.util;

import java.util.Collection;

/**
 * A list of listeners a model notifies.
 */
public interface ListenerList<T>
{
    void add(T listener);

    void remove(T listener);

    /** @return a copy, so a listener may remove itself while being notified */
    Collection<T> getListeners();

    void clear();
}
