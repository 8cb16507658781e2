package lt.selmera.math;

import lt.selmera.math.geom.Point2D;

/**
 * A spline through a series of points, sampled into lines.
 */
public interface AbstractSpline extends Cloneable {

	/**
	 * Fits the spline through the first n points, with nDivisions samples per segment.
	 */
	void setData(double[] x, double[] y, int n, int nDivisions);

	/**
	 * The sampled points of the spline.
	 */
	Point2D[] getLines();

	/**
	 * The spline's y values at x.
	 */
	double[] interpolateYAt(double x);

	AbstractSpline clone() throws CloneNotSupportedException;
}
