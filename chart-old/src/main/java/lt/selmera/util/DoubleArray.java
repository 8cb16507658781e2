package lt.selmera.util;

/**
 * A growable list of primitive doubles. size counts the slots of elements in use. The array is
 * created on first use and enlarged to size + 100 when full.
 */
public final class DoubleArray {
    private int size;
    private double[] elements;

    public DoubleArray(double[] array) {
        this(array, array.length);
    }

    /**
     * size becomes initialLength, not array.length. Array {1,2,3} with initialLength 5 gives size
     * 5 ending in two 0.0 entries; initialLength 2 drops the 3.
     */
    public DoubleArray(double[] array, int initialLength) {
        this.size = 0;
        this.size = initialLength;
        this.elements = new double[initialLength];
        System.arraycopy(array, 0, this.elements, 0, Math.min(initialLength, array.length));
    }

    public DoubleArray(int initialLength) {
        this.size = 0;
        this.elements = new double[initialLength];
    }

    public DoubleArray() {
        this.size = 0;
    }

    public int size() {
        return this.size;
    }

    public void addElement(double dbl) {
        if (this.elements == null || this.size >= this.elements.length)
            grow(this.size + 100);
        this.elements[this.size++] = dbl;
    }

    public void insertElementAt(double dbl, int index) {
        if (this.elements == null || this.size >= this.elements.length)
            grow(this.size + 100);
        // index must lie between 0 and size; entries from index on shift up one slot.
        System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
        this.elements[index] = dbl;
        this.size++;
    }

    public void removeAllElements() {
        // The array is dropped, so the next add allocates 100 fresh slots.
        this.elements = null;
        this.size = 0;
    }

    public void removeElement(double element) {
        for (int i = 0; i < this.size; i++) {
            // Exact == comparison: NaN never matches and 0.0 matches -0.0. Only the first match is
            // removed.
            if (this.elements[i] == element) {
                removeElementAt(i);
                return;
            }
        }
    }

    public void removeElementAt(int index) {
        System.arraycopy(this.elements, index + 1, this.elements, index, --this.size - index);
    }

    public double elementAt(int index) {
        // Only the backing array's bounds are checked, so index must be below size to read a
        // stored value.
        return this.elements[index];
    }

    private void grow(int minCapacity) {
        double[] newArray = new double[minCapacity];
        if (this.elements != null)
            System.arraycopy(this.elements, 0, newArray, 0, this.size);
        this.elements = newArray;
    }

    public double[] toArray() {
        double[] destArray = new double[this.size];
        if (this.elements != null)
            System.arraycopy(this.elements, 0, destArray, 0, this.size);
        return destArray;
    }

    public void updateElement(int i, double x) {
        // Overwrites in place and leaves size unchanged.
        this.elements[i] = x;
    }
}
