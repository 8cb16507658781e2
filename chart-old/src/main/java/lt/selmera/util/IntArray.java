package lt.selmera.util;

/**
 * A growable list of primitive ints with linear lookup. size counts the slots of elements in use.
 * The array is created on first use and enlarged to size + 100 when full.
 */
public final class IntArray {
    private int size;
    private int[] elements;

    public IntArray(int[] array) {
        this(array, array.length);
    }

    /**
     * size becomes initialLength: {4,5} with initialLength 4 gives size 4 ending in two zeros, and
     * initialLength 1 drops the 5.
     */
    public IntArray(int[] array, int initialLength) {
        this.size = 0;
        this.size = initialLength;
        this.elements = new int[initialLength];
        System.arraycopy(array, 0, this.elements, 0, Math.min(initialLength, array.length));
    }

    public IntArray(int initialLength) {
        this.size = 0;
        this.elements = new int[initialLength];
    }

    public IntArray() { this.size = 0; }

    public int size() {
        return this.size;
    }

    public void addElement(int n) {
        if (this.elements == null || this.size >= this.elements.length)
            grow(this.size + 100);
        this.elements[this.size++] = n;
    }

    public void insertElementAt(int n, int index) {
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

    public void removeElement(int element) {
        for (int i = 0; i < this.size; i++) {
            // Only the first equal value is removed; later duplicates stay.
            if (this.elements[i] == element) {
                removeElementAt(i);
                return;
            }
        }
    }

    public void removeElementAt(int index) {
        System.arraycopy(this.elements, index + 1, this.elements, index, --this.size - index);
    }

    /** The index of the first element equal to element, or -1. */
    public int indexOf(int element) {
        for (int i = 0; i < this.size; i++) {
            if (this.elements[i] == element) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(int element) {
        // Linear scan through indexOf, so the cost grows with size.
        return indexOf(element) >= 0;
    }

    public int elementAt(int index) {
        // Only the backing array's bounds are checked, so index must be below size to read a
        // stored value.
        return this.elements[index];
    }

    private void grow(int minCapacity) {
        int[] newArray = new int[minCapacity];
        if (this.elements != null)
            System.arraycopy(this.elements, 0, newArray, 0, this.size);
        this.elements = newArray;
    }

    public int[] toArray() {
        int[] destArray = new int[this.size];
        if (this.elements != null)
            System.arraycopy(this.elements, 0, destArray, 0, this.size);
        return destArray;
    }

    public void updateElement(int i, int x) {
        // Any index at or past size appends at the end instead. With size 3, updateElement(7, x)
        // stores x at index 3 and size becomes 4.
        if (i >= this.size) {
            addElement(x);
            return;
        }
        this.elements[i] = x;
    }
}
