/*
 * Enumerates the general text paint tags, default and label, each returning its fixed tag string.
 */
package lt.selmera.chart.style.tags;

public enum DefaultTextPaintTags implements AbstractPaintTags {
	DEFAULT("."),
	LABEL("label");

	private final String tag;

	private DefaultTextPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
