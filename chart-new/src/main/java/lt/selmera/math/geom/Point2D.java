/*
 * Mutable plane point with coordinates stored in the inherited x and y fields; both set methods
 * return this so calls can chain, and equality needs the same runtime class and exactly equal
 * coordinates.
 */
package lt.selmera.math.geom;

import lt.selmera.chart.android.stubs.java.awt.Point;

/**
 * A point in the plane with double coordinates.
 */
public class Point2D extends GeneralPoint {
	private static final long serialVersionUID = 1L;

	public Point2D() {
	}

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Point2D(Point2D p) {
		this(p.x, p.y);
	}

	public Point2D(Point p) {
		this(p.x, p.y);
	}

	public Point2D set(double x, double y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Point2D set(Point2D p) {
		this.x = p.x;
		this.y = p.y;
		return this;
	}

	public void setLocation(double x, double y) {
		set(x, y);
	}

	public double distance(Point2D p) {
		return distance(p.x, p.y);
	}

	public double distance(double px, double py) {
		// Math.hypot avoids overflow or underflow in the intermediate squares.
		return Math.hypot(px - x, py - y);
	}

	@Override
	public Point2D clone() {
		// The cast holds because the inherited clone copies via Object.clone, which keeps the
		// runtime class.
		return (Point2D) super.clone();
	}

	@Override
	public boolean equals(Object o) {
		// Comparing classes, not instanceof, means a subclass instance never equals a plain
		// Point2D.
		if (o == null || o.getClass() != getClass())
			return false;
		Point2D p = (Point2D) o;
		return p.x == x && p.y == y;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "Point2D[" + x + ", " + y + "]";
	}
}
