/*
 * Sorts object arrays in place with a caller-supplied Comparator. The static initializer picks the
 * strategy once, at class load: either a wrapper around Arrays.sort or a hand-written merge sort.
 * sort hands every call to that strategy over the whole array.
 */
package lt.selmera.util;

import java.util.Arrays;

public class ArrayUtils {

    /**
     * Chosen by comparing java.version as a plain string, so "1.1.8" sorts below "1.2" and gets
     * the merge sort, while "1.8.0" gets Arrays.sort.
     */
    public static final Strategy strategy;

    static {
        // Java 1.2 and later get Arrays.sort; Java 1.1 gets the merge sort.
        strategy = ((System.getProperty("java.version").compareTo("1.2") >= 0) ) ? new ArrayUtils.Java12Strategy() : new ArrayUtils.Java11Strategy();
    }

    public static void sort(Object[] array, Comparator comparator) {
        // A null array throws NullPointerException here; an empty array is passed on as the range
        // 0 to 0.
        ArrayUtils.strategy.sort2(array, 0, array.length, comparator);
    }

    public interface Comparator {
        int compare(Object o1, Object o2);
    }

    private static final class Java11Strategy implements Strategy {
        public void sort2(Object[] array, int from, int to, Comparator comparator) {
            try {
                // The clone is the first merge source. Each recursion level swaps which array is
                // source and which is destination, so the sorted result ends in the caller's
                // array.
                this.mergeSort(array.clone(), array, from, to, comparator);
            } catch (Throwable e) {
                throw e;
            }
        }

        private void mergeSort(Object[] src, Object[] dest, int low, int high, Comparator comparator) {
            int n = high - low;
            if (n < 7) {
                // small ranges: insertion sort in place
                for (int i = low; i < high; ++i) {
                    for (int j = i; (j > low) && (comparator.compare(dest[j - 1], dest[j]) > 0); --j) {
                        Object t = dest[j];
                        dest[j] = dest[j - 1];
                        dest[j - 1] = t;
                    }
                }
                return;
            }
            int mid = (low + high) / 2;
            this.mergeSort(dest, src, low, mid, comparator);
            this.mergeSort(dest, src, mid, high, comparator);
            // If the left half's last element is not greater than the right half's first, the
            // halves are already in order; they are copied across and the merge is skipped.
            if (comparator.compare(src[mid - 1], src[mid]) <= 0) {
                System.arraycopy(src, low, dest, low, n);
                return;
            }
            int i = low;
            int j = low;
            int p = mid;
            while (i < high) {
                // Ties take the left element (<= 0), so equal elements keep their order. Once the
                // right run is used up (p >= high), the rest comes from the left.
                if ((p >= high) || ((j < mid) && (comparator.compare(src[j], src[p]) <= 0))) {
                    dest[i] = src[j++];
                } else {
                    dest[i] = src[p++];
                }
                ++i;
            }
        }
    }

    private interface Strategy {
        public void sort2(Object[] array, int from, int to, Comparator comparator);
    }

    private static final class Java12Strategy implements Strategy {
        public void sort2(Object[] array, int from, int to, Comparator comparator) {
            // Arrays.sort on objects is documented as stable, so both strategies keep equal
            // elements in their original order.
            Arrays.sort(array, from, to, new java.util.Comparator() {
                private final Comparator delegate;

                {
                    this.delegate = comparator;
                }

                public int compare(Object o1, Object o2) {
                    return this.delegate.compare(o1, o2);
                }
            });
        }
    }
}
