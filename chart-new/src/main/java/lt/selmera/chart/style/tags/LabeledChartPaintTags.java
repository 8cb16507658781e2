/*
 * Holds the single DEFAULT paint tag for labeled charts and exposes its fixed string through
 * getTag.
 */
package lt.selmera.chart.style.tags;

public enum LabeledChartPaintTags implements AbstractPaintTags {
	DEFAULT(".");

	private final String tag;

	private LabeledChartPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
