/*
 * Mutable top, left, bottom and right widths compared by value.
 */
package lt.selmera.chart.android.stubs.java.awt;

/**
 * Border widths on the four sides.
 */
public class Insets {
	public int top;
	public int left;
	public int bottom;
	public int right;

	public Insets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Insets))
			return false;
		Insets i = (Insets) o;
		return i.top == top && i.left == left && i.bottom == bottom && i.right == right;
	}

	@Override
	public int hashCode() {
		// Order matters: (1, 2, 3, 4) hashes to ((31 + 2) * 31 + 3) * 31 + 4 = 31810.
		return ((top * 31 + left) * 31 + bottom) * 31 + right;
	}
}
