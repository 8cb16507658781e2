package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.style.enums.Shapes;

/**
 * Events along the key axis: each point is a line from the base line up to its value, marking
 * when the event happened and how large it was.
 */
public class EventStrategy extends BarStrategy {
	private static final long serialVersionUID = 1L;

	@Override
	public Shape2D getDefaultShape() {
		return Shapes.LINE_BAR_SHAPE.getShape();
	}
}
