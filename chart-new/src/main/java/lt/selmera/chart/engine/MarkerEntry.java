/*
 * Pairs one marker with how it lines up with a series point horizontally and vertically; all three
 * are fixed at construction, and the getters hand them back.
 */
package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.chart.style.enums.Alignment;

/**
 * A marker a series draws on its points, with its alignment to the point.
 */
public class MarkerEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The entry shares the marker object it was given, not a copy.
	 */
	private final Marker marker;
	private final Alignment horizontalAlignment;
	private final Alignment verticalAlignment;

	public MarkerEntry(Marker marker, Alignment horizontalAlignment, Alignment verticalAlignment) {
		this.marker = marker;
		this.horizontalAlignment = horizontalAlignment;
		this.verticalAlignment = verticalAlignment;
	}

	public Marker getMarker() {
		return marker;
	}

	public Alignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public Alignment getVerticalAlignment() {
		return verticalAlignment;
	}
}
