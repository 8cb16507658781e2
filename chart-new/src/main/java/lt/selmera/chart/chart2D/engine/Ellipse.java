/*
 * Turns the shape's bounds into one ellipse that fills them.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Rectangle2D;

/**
 * An ellipse filling the bounds.
 */
public class Ellipse extends Shape2D {
	private static final long serialVersionUID = 1L;

	public Ellipse() {
		super();
	}

	@Override
	protected void initShape() {
		// Passes a copy of bounds rather than the live rectangle.
		shapeList.add(new Elipse(new Rectangle2D(bounds)));
	}
}
