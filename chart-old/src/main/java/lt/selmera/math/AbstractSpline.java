/*
 * Declares the contract that both spline classes implement: sampled curve points plus y lookup at
 * a given x.
 */
package lt.selmera.math;

import lt.selmera.chart.chart2D.Point2D;

public interface AbstractSpline {
	/**
	 * Returns an array because a curve can cross one x more than once; the cubic spline returns
	 * one value, the parametric one several or none.
	 */
	double[] interpolateYAt(double x);
	Point2D[] getLines();
}
