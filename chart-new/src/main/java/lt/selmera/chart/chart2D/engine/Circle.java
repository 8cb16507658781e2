package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Rectangle2D;

/**
 * A circle centred in the bounds, as wide as their narrower side.
 */
public class Circle extends Shape2D {
	private static final long serialVersionUID = 1L;

	public Circle() {
		super();
	}

	@Override
	protected void initShape() {
		double d = Math.min(bounds.getWidth(), bounds.getHeight());
		double x = bounds.getX() + (bounds.getWidth() - d) / 2;
		double y = bounds.getY() + (bounds.getHeight() - d) / 2;
		shapeList.add(new Elipse(new Rectangle2D(x, y, d, d)));
	}
}
