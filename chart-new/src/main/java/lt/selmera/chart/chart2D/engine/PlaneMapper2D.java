/*
 * Maps an x, y pair to a 2D point, either new or reused from the caller.
 */
package lt.selmera.chart.chart2D.engine;

import java.io.Serializable;

import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;

/**
 * Joins x and y into a Point2D.
 */
public class PlaneMapper2D implements PlaneMapper, Serializable {
	private static final long serialVersionUID = 1L;

	public GeneralPoint map(double x, double y) {
		return new Point2D(x, y);
	}

	public GeneralPoint map(double x, double y, GeneralPoint pt) {
		pt.setX(x);
		pt.setY(y);
		return pt;
	}

	/**
	 * Picked when the argument's static type is Point2D; fills and returns that same point.
	 */
	public Point2D map(double x, double y, Point2D pt) {
		pt.set(x, y);
		return pt;
	}
}
