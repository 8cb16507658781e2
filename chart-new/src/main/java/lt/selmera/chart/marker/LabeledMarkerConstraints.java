package lt.selmera.chart.marker;

import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Constraints of a labelled marker, which also hold its label bounds: the rectangle itself,
 * so a label layouter that moves it moves the label.
 */
public class LabeledMarkerConstraints extends MarkerConstraints {
	private static final long serialVersionUID = 1L;

	private Rectangle2D labelBounds;
	/**
	 * The bounds the marker first gave, and its label box then (a balloon's bounds also take in
	 * its point and shadow); the marker the constraints were first applied to.
	 */
	private Rectangle2D placed, box;
	private Marker marker;

	public Rectangle2D getLabelBounds() {
		return labelBounds;
	}

	/**
	 * The first bounds come from the marker, which hands every point the same rectangle: they
	 * are copied.
	 */
	public void setLabelBounds(Rectangle2D labelBounds) {
		if (this.labelBounds == null && labelBounds != null) {
			placed = new Rectangle2D(labelBounds);
			box = marker instanceof BaloonLabelMarker ? new Rectangle2D(((BaloonLabelMarker) marker).tipBounds) : placed;
			labelBounds = new Rectangle2D(labelBounds);
		}
		this.labelBounds = labelBounds;
	}

	/**
	 * Puts the marker at its point and, once the label bounds are known, its label where they
	 * are now.
	 */
	@Override
	public void applyTo(Marker marker, Projector projector) {
		super.applyTo(marker, projector);
		if (labelBounds == null) {
			this.marker = marker;
			return;
		}
		Rectangle2D label = marker instanceof LabeledMarker ? ((LabeledMarker) marker).labelBounds
				: marker instanceof BaloonLabelMarker ? ((BaloonLabelMarker) marker).tipBounds : null;
		if (label != null) {
			label.setFrame(box.x + labelBounds.x - placed.x, box.y + labelBounds.y - placed.y, box.width, box.height);
		}
	}
}
