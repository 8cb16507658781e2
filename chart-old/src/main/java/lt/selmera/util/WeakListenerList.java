package lt.selmera.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * WeakListenerList keeps track of listeners using WeakReferences so
 * that a listener can be garbage collected when it is no longer needed.
 */
public class WeakListenerList implements ListenerList {

    private Class componentType;
    private Vector references = new Vector();

    /**
     * listenerA must be a reference array, often empty; its component type fixes the element type
     * of arrays from getListeners, and its elements are added as listeners.
     */
    public WeakListenerList(Object listenerA) {

        if (listenerA == null)
           throw new IllegalArgumentException("ListenerList can't determine Listener class");

        componentType = listenerA.getClass().getComponentType();
        Object[] list = (Object[])listenerA;
        for (int i=0; i<list.length; i++) {
            addListener(list[i]);
        }
    }

    /**
     * Cleared references are pruned on every add so dead entries do not pile up; duplicates are
     * kept and each needs its own removal.
     */
    public final synchronized void addListener(Object listener) {
        // clear out the cleaned references
        for (int i=references.size()-1; i>=0; i--) {
            WeakReference ref = (WeakReference)references.elementAt(i);
            if (ref.get() == null) {
                references.removeElementAt(i);
            }
        }

        references.addElement(new WeakReference(listener));
    }

    public final synchronized void removeListener(Object listener) {
        // Matching is by identity, and scanning from the end removes the most recently added
        // duplicate first.
        for (int i=references.size()-1; i>=0; i--) {
            Object currentListener = ((WeakReference)references.elementAt(i)).get();
            if (currentListener == null) {
                // garbage collection already took place
                references.removeElementAt(i);
            } else if (currentListener == listener) {
                // found the listener
                references.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Returns a type-safe array containing the listeners that are still alive
     */
    public final synchronized Object getListeners() {
        Object[] list = new Object[references.size()];
        int j=0;
        // Listeners come back newest first, the reverse of the order they were added.
        for (int i=references.size()-1; i>=0; i--) {
            Object currentListener = ((WeakReference)references.elementAt(i)).get();
            if (currentListener == null) {
                // garbage collected
                references.removeElementAt(i);
            } else {
                list[j++] = currentListener;
            }
        }

        // create a type safe array
        Object typeSafeList = Array.newInstance(componentType, j);
        // Throws ArrayStoreException if a listener is not an instance of componentType.
        System.arraycopy(list,0,typeSafeList,0,j);

        return typeSafeList;
    }

}
