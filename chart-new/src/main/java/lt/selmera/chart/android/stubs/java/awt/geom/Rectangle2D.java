/*
 * Rectangle with four abstract getters from which the min and max edges are derived; Double stores
 * them as public double fields.
 */
package lt.selmera.chart.android.stubs.java.awt.geom;

/**
 * A rectangle with double coordinates (only the Double form is used).
 */
public abstract class Rectangle2D {

	/**
	 * Fields are public and unchecked, so a negative width gives a getMaxX below getMinX.
	 */
	public static class Double extends Rectangle2D {
		public double x;
		public double y;
		public double width;
		public double height;

		public Double() {
		}

		public Double(double x, double y, double w, double h) {
			this.x = x;
			this.y = y;
			this.width = w;
			this.height = h;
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
	}

	public abstract double getX();

	public abstract double getY();

	public abstract double getWidth();

	public abstract double getHeight();

	public double getMinX() {
		return getX();
	}

	public double getMinY() {
		return getY();
	}

	public double getMaxX() {
		// Example: x 5 and width 390 give 395.
		return getX() + getWidth();
	}

	public double getMaxY() {
		return getY() + getHeight();
	}
}
