/*
 * Enumerates the paint tags for axis parts. Each constant carries a fixed string that getTag
 * returns.
 */
package lt.selmera.chart.style.tags;

public enum AxisPaintTags implements AbstractPaintTags {
	AXIS(""),
	TITLE("title"),
	TICKS("ticks"),
	LABEL("label"),
	KEY_LABEL("keyLabel"),
	SHADOW("shadow"),
	ZOOM_WHITE_INVERT("zoomWhiteInvert"),
	ARROW("arrow");

	private final String tag;

	private AxisPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
