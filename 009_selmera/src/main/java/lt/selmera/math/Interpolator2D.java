/*
 * Defines a contract for estimating a value at any (x, y) from known points, with an immutable
 * Point holding x, y and the known value z, and a PointSet that collects points into a growable
 * array and hands back a right-sized copy.
 */
package lt.selmera.math;

import java.io.Serializable;

public interface Interpolator2D {

	static class Point implements Serializable {
		public final double x, y, z;

		public Point(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public String toString() {
			return "(" + this.x + ", " + this.y + ")";
		}
	}

	static class PointSet {
		private Interpolator2D.Point[] points;
		private int count;

		public PointSet(Interpolator2D.Point[] points) {
			this.points = points;
			this.count = this.points.length;
		}

		public PointSet() {
			this.points = new Interpolator2D.Point[0];
			this.count = 0;
		}

		public void addPoint(Interpolator2D.Point p) {
			// When full the array grows by 50 slots, so the first add to an empty set makes room
			// for 50 points.
			if (this.points.length == count) {
				this.points = realloc(this.points, count + 50);
			}
			this.points[count++] = p;
		}

		public Interpolator2D.Point[] getPoints() {
			return realloc(this.points, count);
		}

		// returns a new array with different Dimension
		protected static Interpolator2D.Point[] realloc(Interpolator2D.Point[] array, int newLength) {
			Point[] newArray = new Point[newLength];
			System.arraycopy(array, 0, newArray, 0, Math.min(newLength, array.length));
			return newArray;
		}
	}

	double interpolateAt(double x, double y);
}
