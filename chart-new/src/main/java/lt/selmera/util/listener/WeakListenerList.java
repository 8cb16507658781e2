/*
 * Holds listeners through weak references, so registering a listener does not keep it reachable.
 * Each call drops cleared references it scans, and getListeners returns a newest-first snapshot
 * typed to the constructor array's component class.
 */
package lt.selmera.util.listener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * This implements WeakListeners. Freezes for re-entrance
 */
@SuppressWarnings("unchecked")
public class WeakListenerList<E> implements ListenerList<E> {

    private Class<?> listenerClass;

    private java.util.ArrayList<WeakReference<E>> listenerRefs = new java.util.ArrayList<WeakReference<E>>();

    public WeakListenerList(E[] initialListeners) {

        if (initialListeners == null) {
            throw new IllegalArgumentException("ListenerList can't determine Listener class");
        }

        this.listenerClass = initialListeners.getClass().getComponentType();

        for (E l : initialListeners)
            addListener(l);
    }

    @Override
    public final synchronized void addListener(E listener) {
        // Drop references whose listeners have been collected
        for (int i = listenerRefs.size() - 1; i >= 0; i--) {
            if (listenerRefs.get(i).get() == null) listenerRefs.remove(i);
        }
        // A null listener gives a reference that reads as collected, so the next scan drops it.
        listenerRefs.add(new WeakReference(listener));
    }

    @Override
    public final synchronized void removeListener(E l) {
        for (int i = listenerRefs.size() - 1; i >= 0; i--) {
            E listener = listenerRefs.get(i).get();
            if (listener == null) {
                listenerRefs.remove(i);
                continue;
            }
            // Matches by identity, not equals. It stops at the newest matching entry, so cleared
            // references older than it wait for a later scan.
            if (listener == l) {
                listenerRefs.remove(i);
                return;
            }
        }
    }

    @Override
    public final synchronized E[] getListeners() {
        // Erased scratch array; only the result below carries the real element type.
        E tempArray[] = (E[]) new Object[listenerRefs.size()];
        int numListeners = 0;

        // Removing at index i while walking backwards leaves the lower indices still to visit
        // unchanged.
        for (int i = listenerRefs.size() - 1; i >= 0; i--) {
            E listener = listenerRefs.get(i).get();
            if (listener == null) {
                listenerRefs.remove(i);
                continue;
            }
            tempArray[numListeners++] = listener;
        }

        E result[] = (E[]) Array.newInstance(listenerClass, numListeners);
        System.arraycopy(tempArray, 0, result, 0, numListeners);
        return result;
    }
}
