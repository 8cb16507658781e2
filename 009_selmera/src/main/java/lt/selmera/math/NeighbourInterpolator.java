package lt.selmera.math;

public class NeighbourInterpolator implements Interpolator2D {

	private Interpolator2D.Point[] points;

	public NeighbourInterpolator(Interpolator2D.Point[] points) {
		this.points = new Interpolator2D.Point[0];
		this.points = points;
	}

	/**
	 * Weights each point by 1/d^4, so a point twice as far counts 16 times less. An exact hit
	 * returns its z, avoiding division by zero; no points gives NaN.
	 */
	public double interpolateAt(double x, double y) {
		Interpolator2D.Point point;
		double dx, dy, dist2, inv;
		double n = 0.0, dn = 0.0;
		//
		// This is the formula used - a simple weighted average of all
		// the points as a function of the distance^4 to the point.
		//
		for (int i = points.length - 1; i >= 0; i--) {
			point = points[i];
			dx = point.x - x;
			dy = point.y - y;
			if (dx == 0.0 && dy == 0.0)
				return point.z;
			dist2 = dx * dx + dy * dy;
			dist2 *= dist2;
			inv = 1 / (dist2);
			dn += inv;
			n += point.z * inv;
		}
		return n / dn;
	}
}
