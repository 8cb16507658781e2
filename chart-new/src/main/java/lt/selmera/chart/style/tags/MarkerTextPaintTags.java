/*
 * Enumerates the marker text paint tags, default and label, each returning its fixed tag string.
 */
package lt.selmera.chart.style.tags;

public enum MarkerTextPaintTags implements AbstractPaintTags {
	DEFAULT("."),
	LABEL("label");

	private final String tag;

	private MarkerTextPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
