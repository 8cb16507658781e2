package lt.selmera.util;

/**
 * A growable list of primitive longs. size counts the slots of elements in use. The array is
 * created on first use and enlarged to size + 100 when full.
 */
public final class LongArray {
    private int size;
    private long[] elements;

    public LongArray(long[] array) {
        this(array, array.length);
    }

    /**
     * size becomes initialLength, not array.length. Missing slots stay 0, and entries past
     * initialLength are dropped.
     */
    public LongArray(long[] array, int initialLength) {
        this.size = 0;
        this.size = initialLength;
        this.elements = new long[initialLength];
        System.arraycopy(array, 0, this.elements, 0, Math.min(initialLength, array.length));
    }

    public LongArray(int initialLength) {
        this.size = 0;
        this.elements = new long[initialLength];
    }

    public LongArray() { this.size = 0; }

    public int size() {
        return this.size;
    }

    public void addElement(long element) {
        if (this.elements == null || this.size >= this.elements.length)
            grow(this.size + 100);
        this.elements[this.size++] = element;
    }

    public void insertElementAt(long n, int index) {
        if (this.elements == null || this.size >= this.elements.length)
            grow(this.size + 100);
        // index must lie between 0 and size; later entries shift up one slot.
        System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
        this.elements[index] = n;
        this.size++;
    }

    public void removeAllElements() {
        // The array is dropped, so the next add allocates 100 fresh slots.
        this.elements = null;
        this.size = 0;
    }


    public void removeElement(long element) {
        for (int i = 0; i < this.size; i++) {
            // Exact == comparison; only the first match is removed.
            if (this.elements[i] == element) {
                removeElementAt(i);
                return;
            }
        }
    }

    public void removeElementAt(int index) {
        System.arraycopy(this.elements, index + 1, this.elements, index, --this.size - index);
    }

    public long elementAt(int index) {
        // Only the backing array's bounds are checked, so index must be below size to read a
        // stored value.
        return this.elements[index];
    }

    private void grow(int minCapacity) {
        long[] newArray = new long[minCapacity];
        if (this.elements != null)
            System.arraycopy(this.elements, 0, newArray, 0, this.size);
        this.elements = newArray;
    }

    public long[] toArray() {
        long[] destArray = new long[this.size];
        if (this.elements != null)
            System.arraycopy(this.elements, 0, destArray, 0, this.size);
        // Returns a new array of length size, so a cleared list gives an empty array.
        return destArray;
    }
}
