/*
 * Enumerates marker paint tags for the default, label and shadow parts, each holding a fixed tag
 * string.
 */
package lt.selmera.chart.style.tags;

public enum MarkerPaintTags implements AbstractPaintTags {
	DEFAULT("."),
	LABEL("label"),
	SHADOW("shadow");

	private final String tag;

	private MarkerPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
