/*
 * Point3DArray is a growable list of Point3D references, backed by an array that stays null until
 * the first add or insert. When the array is full, it is replaced by one with 100 more slots, and
 * the existing entries are copied over.
 */
package lt.selmera.chart.chart3D.engine;

public final class Point3DArray {
	private Point3D[] elements;

	private int count = 0;

	public int size() {
		return count;
	}

	public void addPoint(Point3D obj) {
		if (elements == null || count >= elements.length) {
			// The array grows by a fixed step of 100 rather than doubling, so a list of 250 points
			// is reallocated three times.
			ensureCapacity(count + 100);
		}
		elements[count++] = obj;
	}

	public void insertElementAt(Point3D obj, int idx) {
		if (elements == null || count >= elements.length) {
			ensureCapacity(count + 100);
		}
		// This shifts the entries from idx to the end one place right; idx must lie in 0..count.
		System.arraycopy(elements, idx, elements, idx + 1, count - idx);
		elements[idx] = obj;
		count++;
	}

	public void removeAllElements() {
		// The backing array is dropped, so the next add allocates a fresh one.
		elements = null;
		count = 0;
	}

    public void removeElement(Point3D obj) {
		for (int i = 0; i < count; ++i) {
			// Matching is by reference, and only the first occurrence is removed.
			if (elements[i] == obj) {
				removeElementAt(i);
				return;
			}
		}
	}

    public void removeElementAt(int idx) {
		// count is decremented before the tail length is computed, so count-1-idx entries move
		// left.
		System.arraycopy(elements, idx + 1, elements, idx, --count - idx);
	}

	public Point3D elementAt(int idx) {
		return elements[idx];
	}

	private void ensureCapacity(int n) {
		final Point3D[] newarray = new Point3D[n];
		if (elements != null) {
			System.arraycopy(elements, 0, newarray, 0, count);
		}
		elements = newarray;
	}

	public Point3D[] toArray() {
		final Point3D[] ret = new Point3D[count];
		if (elements != null) {
			System.arraycopy(elements, 0, ret, 0, count);
		}
		return ret;
	}
}
