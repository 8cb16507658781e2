/*
 * Mutable integer width and height with value equality; getSize and the copy constructor return
 * new objects, so callers may change them freely.
 */
package lt.selmera.chart.android.stubs.java.awt;

/**
 * Integer width and height.
 */
public class Dimension {
	public int width;
	public int height;

	public Dimension() {
	}

	public Dimension(Dimension d) {
		this(d.width, d.height);
	}

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setSize(double width, double height) {
		// Double sizes round up: 10.2 by 4.0 gives 11 by 4.
		this.width = (int) Math.ceil(width);
		this.height = (int) Math.ceil(height);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Dimension getSize() {
		return new Dimension(width, height);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Dimension && ((Dimension) o).width == width && ((Dimension) o).height == height;
	}

	@Override
	public int hashCode() {
		// Example: 10 by 4 hashes to 314.
		return width * 31 + height;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[width=" + width + ",height=" + height + "]";
	}
}
