/*
 * Maps plane coordinates to a Point2D unchanged, either as a new point or by overwriting the
 * fields of a point the caller passes in for reuse.
 */
package lt.selmera.chart.chart2D;

import java.io.Serializable;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;

/**
 * A default 2D mapper.
 *
 *
 */
public final class PlaneMapper2D implements PlaneMapper, Serializable {
	/** Creates new mapper. */
	public PlaneMapper2D() {
		super();
	}

	@Override
	public NormalizedPoint map(double x, double y) {
		return new Point2D(x, y);
	}

	@Override
	public NormalizedPoint map(double x, double y, NormalizedPoint element) {
		// The reused element must be a Point2D; any other NormalizedPoint makes this cast throw
		// ClassCastException.
		Point2D point = (Point2D) element;

		point.x = x;
		point.y = y;

		return point;
	}

}
