package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Rectangle2D;

/**
 * A plain rectangular bar filling its bounds.
 */
public class Bar2D extends Shape2D {
	private static final long serialVersionUID = 1L;

	public Bar2D() {
		super();
	}

	@Override
	protected void initShape() {
		shapeList.add(new Rectangle(new Rectangle2D(bounds)));
	}
}
