/*
 * Enumerates general paint tags for default, label and shadow painting, each with a fixed tag
 * string.
 */
package lt.selmera.chart.style.tags;

public enum DefaultPaintTags implements AbstractPaintTags {
	DEFAULT("."),
	LABEL("label"),
	SHADOW("shadow");

	private final String tag;

	private DefaultPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
