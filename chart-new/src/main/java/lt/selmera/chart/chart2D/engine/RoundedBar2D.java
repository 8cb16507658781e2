package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Rectangle2D;

/**
 * A bar with rounded corners (radius a quarter of the narrower side).
 */
public class RoundedBar2D extends Shape2D {
	private static final long serialVersionUID = 1L;

	public RoundedBar2D() {
		super();
	}

	@Override
	protected void initShape() {
		double arc = Math.min(bounds.getWidth(), bounds.getHeight()) / 2;
		shapeList.add(new Rectangle(new Rectangle2D(bounds), arc, arc));
	}
}
