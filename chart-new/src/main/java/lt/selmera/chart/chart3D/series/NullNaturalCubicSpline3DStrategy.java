/*
 * Builds 3D spline points from natural cubic splines, one fitted for y over x and one for z over
 * x, taking x and y from the first and z from the second at each index.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.math.NaturalCubicSpline;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;

public class NullNaturalCubicSpline3DStrategy extends
		NullSpline3DStrategy {

	private static final long serialVersionUID = 1886397624401570814L;

	@Override
	protected Point3D[] calculateSplinePoints(double[] x, double[] y, double[] z,
			int offset) {
		NaturalCubicSpline yspline = new NaturalCubicSpline();
		NaturalCubicSpline zspline = new NaturalCubicSpline();

		yspline.setData(x, y, offset, step);
		zspline.setData(x, z, offset, step);

		Point2D[] ypoints = yspline.getLines();
		Point2D[] zpoints = zspline.getLines();

		Point3D[] splinePoints = new Point3D[Math.min(ypoints.length,
				zpoints.length)];

		// Any points beyond the length of the shorter array are dropped rather than paired.
		for (int i = 0, val = splinePoints.length; i < val; i++) {
			splinePoints[i] = new Point3D(ypoints[i].x, ypoints[i].y,
					zpoints[i].y);
		}

		return splinePoints;
	}
}
