package lt.selmera.util;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * Keeps listener objects under the instance lock and hands out a typed array copy of them.
 * addListener and removeListener clear the cached snapshot. getListeners rebuilds the snapshot
 * under the lock and reuses it until the next change.
 */
public class DefaultListenerList implements ListenerList, Serializable {
    private int size;
    private Class componentType;
    private Object[] listeners;
    private volatile Object[] snapshot;

    /**
     * The array fixes the component type of every snapshot and becomes the initial storage. size
     * starts at 0, so its contents are overwritten by later adds.
     */
    public DefaultListenerList(Object [] listeners) {
        if (listeners == null)
            throw new IllegalArgumentException("ListenerList can't determine Listener class");
        this.snapshot = null;
        this.componentType = listeners.getClass().getComponentType();
        this.listeners = listeners;
    }

    public final synchronized void addListener(Object o) {
        if (this.size >= this.listeners.length) {
            Object[] temp = new Object[this.size + 10];
            System.arraycopy(this.listeners, 0, temp, 0, this.size);
            this.listeners = temp;
        }
        this.listeners[this.size++] = o;
        this.snapshot = null;
    }

    public final synchronized void removeListener(Object listener) {
        // Compares by identity and scans from the end, so only the most recently added matching
        // entry is removed.
        for (int i = size-1; i >= 0; i--) {
            if (this.listeners[i] == listener) {
                // Shrinks to the exact size only when more than 30 slots are spare. For example,
                // length 50 with size 15 gives a new array of 14; otherwise entries shift down in
                // place.
                Object[] temp = (this.listeners.length - this.size > 30) ? new Object[this.size - 1] : this.listeners;
                System.arraycopy(this.listeners, 0, temp, 0, i);
                System.arraycopy(this.listeners, i + 1, temp, i, --this.size - i);
                this.listeners = temp;
                this.snapshot = null;
                return;
            }
        }
    }

    /**
     * All callers share the snapshot until the next change, so it must not be modified. The
     * volatile field lets the unlocked first read see a fully built array.
     */
    public final Object getListeners() {
        Object[] result = this.snapshot;
        if (result == null)
            synchronized (this) {
                result = this.snapshot;
                if (result == null) {
                    result = (Object[])Array.newInstance(this.componentType, this.size);
                    System.arraycopy(this.listeners, 0, result, 0, this.size);
                    this.snapshot = result;
                }
            }
        return result;
    }
}
