/*
 * Integer rectangle that feeds Rectangle2D's getters from public int fields, so changing x or
 * width shows in getMaxX at once.
 */
package lt.selmera.chart.android.stubs.java.awt;

import lt.selmera.chart.android.stubs.java.awt.geom.Rectangle2D;

/**
 * Integer rectangle.
 */
public class Rectangle extends Rectangle2D {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getMinX() {
		return x;
	}

	public double getMinY() {
		return y;
	}

	public double getMaxX() {
		return x + width;
	}

	public double getMaxY() {
		return y + height;
	}

	public boolean contains(int px, int py) {
		// Left and top edges are inside, right and bottom outside: (0, 0, 10, 10) contains (9, 9)
		// but not (10, 10). A zero or negative width contains nothing.
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	public boolean contains(Point p) {
		return contains(p.x, p.y);
	}

	@Override
	public String toString() {
		return getClass().getName() + "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
	}
}
