/*
 * Provides the one focus paint tag, whose string getTag returns unchanged.
 */
package lt.selmera.chart.style.tags;

public enum FocusableTags implements AbstractPaintTags {
	FOCUS("focus");

	private final String tag;

	private FocusableTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
