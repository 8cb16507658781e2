package lt.selmera.chart.chart2D.engine;


/**
 * An error bar: a vertical line over the bounds' height with short caps at both ends.
 */
public class ErrorBar extends Shape2D {
	private static final long serialVersionUID = 1L;

	public ErrorBar() {
		super();
	}

	@Override
	protected void initShape() {
		double midX = bounds.getX() + bounds.getWidth() / 2;
		double left = bounds.getX() + bounds.getWidth() / 4;
		double right = bounds.getX() + bounds.getWidth() * 3 / 4;
		double bottom = bounds.getY();
		double top = bounds.getY() + bounds.getHeight();
		shapeList.add(new Line(midX, bottom, midX, top));
		shapeList.add(new Line(left, bottom, right, bottom));
		shapeList.add(new Line(left, top, right, top));
	}
}
