/*
 * Enumerates legend paint tags, each with a fixed string. getDefaultTag returns the DEFAULT
 * constant whichever constant it is called on.
 */
package lt.selmera.chart.style.tags;

public enum LegendPaintTags implements AbstractPaintTags {
	DEFAULT(""),
	FOCUS("focus"),
	LABEL("label"),
	NULL("null"),
	SHADOW("shadow");

	private final String tag;

	private LegendPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public AbstractPaintTags getDefaultTag() {
		return DEFAULT;
	}
}
