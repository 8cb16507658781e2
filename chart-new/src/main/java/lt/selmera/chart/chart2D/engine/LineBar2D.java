package lt.selmera.chart.chart2D.engine;


/**
 * A bar drawn as a single vertical line at its centre.
 */
public class LineBar2D extends Shape2D {
	private static final long serialVersionUID = 1L;

	public LineBar2D() {
		super();
	}

	@Override
	protected void initShape() {
		double midX = bounds.getX() + bounds.getWidth() / 2;
		shapeList.add(new Line(midX, bounds.getY(), midX, bounds.getY() + bounds.getHeight()));
	}
}
