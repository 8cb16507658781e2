/*
 * Estimates a value at (x, y) from scattered sample points by inverse-distance weighting, where
 * each point's weight is one over the fourth power of its distance.
 */
package lt.selmera.math;

public class NeighbourInterpolator implements Interpolator2D {
	
	private Point[] points = new Point[0];

	public NeighbourInterpolator(Point[] points) {
		this.points = points; 
	}

	public double interpolateAt(double x, double y) {
		double weightedSum = 0.0d;
		double weightSum = 0.0d;
		for (int i = points.length - 1; i >=0; i--) {
			Point point = points[i];
			double xp = point.x - x;
			double yp = point.y - y;
			// An exact hit returns that point's z at once, which also keeps a zero distance out of
			// the division below.
			if (xp == 0.0 && yp == 0.0) {
				return point.z;
			}
			double dist2 = (xp * xp + yp * yp);
			double r4 = dist2 * dist2;
			weightSum += 1.0d / r4;
			weightedSum += point.z / r4;
		}
		// With an empty point array both sums stay zero, so the result is NaN.
		return weightedSum / weightSum;
	}
}
