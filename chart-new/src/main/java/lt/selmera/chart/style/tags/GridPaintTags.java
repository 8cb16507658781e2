/*
 * Enumerates grid paint tags for the default, outline, vertical and horizontal parts, each
 * carrying a fixed string.
 */
package lt.selmera.chart.style.tags;

public enum GridPaintTags implements AbstractPaintTags {
	DEFAULT("."),
	OUTLINE("outline"),
	VERTICAL("vertical"),
	HORIZONTAL("horizontal");

	private final String tag;

	private GridPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
