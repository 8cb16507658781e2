/*
 * Mutable integer point with value equality; getX and getY widen to double.
 */
package lt.selmera.chart.android.stubs.java.awt;

/**
 * Integer point.
 */
public class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(Point p) {
		// Copies the coordinates, so later moves of p do not affect this point.
		this(p.x, p.y);
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void translate(int dx, int dy) {
		// Moves in place, so (2, 3) translated by (-2, 5) becomes (0, 8).
		x += dx;
		y += dy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[x=" + x + ",y=" + y + "]";
	}
}
