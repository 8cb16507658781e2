package lt.selmera.chart.style.enums;

import lt.selmera.chart.text.LabelTextPainter;
import lt.selmera.chart.text.LadderTextPainter;
import lt.selmera.chart.text.RotatedLabelPainter;

/**
 * How axis labels and titles are painted: as plain (turnable) labels or as a ladder of text.
 */
public enum TextPaintMode implements StyleObject {
	LABEL, LADDER;

	/**
	 * A new painter of this kind.
	 */
	public RotatedLabelPainter getPainter() {
		switch (this) {
		case LADDER:
			return new LadderTextPainter();
		default:
			return new LabelTextPainter();
		}
	}
}
