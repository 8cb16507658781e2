package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Point2D;

/**
 * A triangle standing on the bar's bottom edge with its tip at the top centre.
 */
public class Pyramid2D extends Shape2D {
	private static final long serialVersionUID = 1L;

	public Pyramid2D() {
		super();
	}

	@Override
	protected void initShape() {
		Polygon poly = new Polygon();
		poly.addPoint(new Point2D(bounds.getX(), bounds.getY()));
		poly.addPoint(new Point2D(bounds.getX() + bounds.getWidth(), bounds.getY()));
		poly.addPoint(new Point2D(bounds.getX() + bounds.getWidth() / 2, bounds.getY() + bounds.getHeight()));
		shapeList.add(poly);
	}
}
