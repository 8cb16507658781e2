/*
 * Enumerates surface paint tags for default, null, label and solid painting, each with a fixed
 * string.
 */
package lt.selmera.chart.style.tags;

public enum SurfacePaintTags implements AbstractPaintTags {
	DEFAULT("."),
	NULL("null"),
	LABEL("label"),
	SOLID("solid");

	private final String tag;

	private SurfacePaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
