/*
 * Enumerates series paint tags for the default, null, focus, label, shadow, connector and
 * alternative color parts, each with a fixed tag string.
 */
package lt.selmera.chart.style.tags;

public enum SeriesPaintTags implements AbstractPaintTags {
	DEFAULT("."),
	NULL("null"),
	FOCUS("focus"),
	LABEL("label"),
	SHADOW("shadow"),
	CONNECTOR("connector"),
	ALTERNATIVE_COLOR("alternative_color");

	private final String tag;

	private SeriesPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
