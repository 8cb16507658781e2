package lt.selmera.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Enumeration;

/**
 * A growable, serializable list of objects. addElement grows geometrically; the other methods
 * follow the primitive lists: the array is created on first use, and size counts the slots in use.
 * The list gives equals-based lookup, copying into a typed array, and a live Enumeration.
 */
public final class ObjectArray implements Serializable {
    private Object[] elements;
    private int size;

    public ObjectArray(Object[] elements) {
        this(elements, elements.length);
    }

    /**
     * size becomes length: three elements with length 5 give size 5 ending in two nulls.
     */
    public ObjectArray(Object[] elements, int length) {
        this.size = 0;
        this.size = length;
        this.elements = new Object[this.size];
        System.arraycopy(elements, 0, this.elements, 0, Math.min(length, elements.length));
    }

    public ObjectArray(int length) {
        this.size = 0;
        this.elements = new Object[length];
    }

    public ObjectArray() {
        this.size = 0;
    }

    public int size() {
        return this.size;
    }

    public void addElement(Object element) {
        if (this.elements == null || this.size >= this.elements.length)
            grow(Math.max(this.size * 2, this.size + 100));
        this.elements[this.size++] = element;
    }

    public void insertElementAt(Object element, int index) {
        if (this.elements == null || this.size >= this.elements.length)
            grow(this.size + 100);
        // index must lie between 0 and size; later entries shift up one slot.
        System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
        this.elements[index] = element;
        this.size++;
    }

    public void removeAllElements() {
        // The array is dropped, so the next add allocates fresh slots.
        this.elements = null;
        this.size = 0;
    }

    public void removeElement(Object element) {
        for (int i = 0; i < this.size; i++) {
            // equals is called on the stored element, so null entries are skipped. A null argument
            // matches nothing.
            if (this.elements[i] != null && this.elements[i].equals(element)) {
                this.removeElementAt(i);
                return;
            }
        }
    }

    public void removeElementAt(int index) {
        System.arraycopy(this.elements, index + 1, this.elements, index, --this.size - index);
    }

    public Object elementAt(int index) {
        // Only the backing array's bounds are checked, so index must be below size to read a
        // stored value.
        return this.elements[index];
    }

    private void grow(int minCapacity) {
        Object[] newArray = new Object[minCapacity];
        if (this.elements != null)
            System.arraycopy(this.elements, 0, newArray, 0, this.size);
        this.elements = newArray;
    }

    public Object[] toArray() {
        Object[] destArray = new Object[this.size];
        if (this.elements != null)
            System.arraycopy(this.elements, 0, destArray, 0, this.size);
        return destArray;
    }

    public Object[] toArray(Object[] destArray) {
        // A too-small array is replaced by a new one of the same component type and exact size. A
        // larger array gets the elements at the front and keeps its later entries. A component
        // type that cannot hold an element throws ArrayStoreException.
        if (destArray.length < this.size)
            destArray = (Object[])Array.newInstance(destArray.getClass().getComponentType(), this.size);
        if (this.elements != null)
            System.arraycopy(this.elements, 0, destArray, 0, this.size);
        return destArray;
    }

    public int indexOf(Object o) {
        // A null argument gives -1. Otherwise o.equals is called with each stored element, so
        // stored nulls are passed to equals, not skipped.
        if (o != null) {
            int i = 0;
            for (int s = this.size; i < s; i++) {
                if (o.equals(this.elements[i]))
                    return i;
            }
        }
        return -1;
    }

    public boolean contains(Object o) {
        return (indexOf(o) >= 0);
    }

    public Enumeration elements() {
        // Reads the live array and size on each call, so it sees later changes. nextElement must
        // only follow a true hasMoreElements.
        return new Enumeration() {
            int index = 0;
            
            public boolean hasMoreElements() {
                return index < ObjectArray.this.size;
            }

            public Object nextElement() { return ObjectArray.this.elements[index++]; }
        };
    }
}
