package lt.selmera.chart.marker;

import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Constraints of a labelled marker, which also hold its label bounds: the rectangle itself,
 * so a label layouter that moves it moves the label.
 */
public class LabeledMarkerConstraints extends MarkerConstraints {
	private static final long serialVersionUID = 1L;

	private Rectangle2D labelBounds;

	public Rectangle2D getLabelBounds() {
		return labelBounds;
	}

	public void setLabelBounds(Rectangle2D labelBounds) {
		this.labelBounds = labelBounds;
	}
}
