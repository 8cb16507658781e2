/*
 * Enumerates paint tags for stock series. It has separate up and down tags for the stock and
 * candle parts, plus default, focus, label and shadow.
 */
package lt.selmera.chart.style.tags;

public enum StockSeriesPaintTags implements AbstractPaintTags {
	DEFAULT("."),
	UP_STOCK("up_stock"),
	DOWN_STOCK("down_stock"),
	UP_CANDLE("up_candle"),
	DOWN_CANDLE("down_candle"),
	FOCUS("focus"),
	LABEL("label"),
	SHADOW("shadow");

	private final String tag;

	private StockSeriesPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
