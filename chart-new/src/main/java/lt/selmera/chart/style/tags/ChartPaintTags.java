/*
 * Holds the single chart paint tag, DEFAULT, whose fixed string getTag returns.
 */
package lt.selmera.chart.style.tags;

public enum ChartPaintTags implements AbstractPaintTags {
	DEFAULT(".");

	private final String tag;

	private ChartPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
