/*
 * Keeps listeners in a list guarded by the instance monitor and returns array snapshots, newest
 * first. Each snapshot is typed to the component class of the array passed to the constructor.
 */
package lt.selmera.util.listener;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds listeners. Freezes for re-entrance
 */
@SuppressWarnings({"unchecked", "unused"})
public class DefaultListenerList<E> implements ListenerList<E>, Serializable {
    private static final long serialVersionUID = 5284225816236529491L;
    private ArrayList<E> listeners;
    // Runtime component type of the constructor's array, so a Foo[] argument yields Foo[]
    // snapshots.
    private Class<?> listenerClass;

    public DefaultListenerList(E[] listeners) {
        // A null array has no component type and is rejected, but an empty typed array is
        // accepted.
        if (listeners == null) {
            throw new IllegalArgumentException("ListenerList can't determine Listener class");
        }
        this.listenerClass = listeners.getClass().getComponentType();
        this.listeners = new ArrayList<E>();
        Collections.addAll(this.listeners, listeners);
    }

    public final synchronized void addListener(E listener) {
        listeners.add(listener);
    }

    public final synchronized void removeListener(E listener) {
        // Removes only the first element equal by equals, so a listener added twice stays
        // registered once.
        listeners.remove(listener);
    }

    public final synchronized E[] getListeners() {

        Object[] tempArray = new Object[listeners.size()];
        int numListeners = 0;

        // Walks backwards, so adding A then B gives the snapshot [B, A].
        for (int index = listeners.size() - 1; index >= 0; index--) {
            Object obj = listeners.get(index);
            tempArray[numListeners++] = obj;
        }

        Object[] result = (Object[]) Array.newInstance(listenerClass, numListeners);
        System.arraycopy(tempArray, 0, result, 0, numListeners);
        return (E[]) result;
    }

    public final synchronized void removeAllListeners() {
        listeners.clear();
    }
}
