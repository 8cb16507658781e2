/*
 * Lists the text paint tags for the axis title, label and key label, each returning its fixed tag
 * string.
 */
package lt.selmera.chart.style.tags;

public enum AxisTextPaintTags implements AbstractPaintTags {
	TITLE("title"),
	LABEL("label"),
	KEY_LABEL("keyLabel");

	private final String tag;

	private AxisTextPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
