/*
 * Draws a stock series legend symbol as a small candlestick: a vertical line through the center of
 * the bounds, then a filled, outlined body half their size. Kind 2 picks the falling paint tags
 * and every other kind the rising ones, so kind 0 draws like kind 1.
 */
package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend symbol of a stock series: a small candle with its high-low line. Kind 0 shows the
 * series as a whole, 1 the rising and 2 the falling values.
 */
public class LegendStockSymbol extends LegendSymbol {
	private static final long serialVersionUID = 1L;

	private final Style style;
	private final int kind;

	public LegendStockSymbol(Style style, int kind) {
		this.style = style;
		this.kind = kind;
		// The style's paint style is cached here at construction.
		this.paintStyle = style.getPaintStyle();
	}

	public int getPreferredWidth(AbstractGraphics g) {
		return g.getFontMetrics().getHeight() * 3 / 4;
	}

	public int getPreferredHeight(AbstractGraphics g) {
		return g.getFontMetrics().getHeight() * 3 / 4;
	}

	/**
	 * The style argument is not used; this symbol's own style is painted.
	 */
	public void draw(AbstractGraphics g, Style ignored, Rectangle2D b, PaintMode paintMode) {
		StockSeriesPaintTags lineTag = kind == 2 ? StockSeriesPaintTags.DOWN_STOCK : StockSeriesPaintTags.UP_STOCK;
		StockSeriesPaintTags bodyTag = kind == 2 ? StockSeriesPaintTags.DOWN_CANDLE : StockSeriesPaintTags.UP_CANDLE;
		double cx = b.x + b.width / 2;
		ShapePainter.paintOutline(g, lineTag, new Line2D(cx, b.y, cx, b.y + b.height), style);
		// The body is inset by a quarter on each side, so bounds (0,0,12,12) give a body
		// (3,3,6,6).
		Rectangle2D body = new Rectangle2D(b.x + b.width / 4, b.y + b.height / 4, b.width / 2, b.height / 2);
		ShapePainter.paintFill(g, bodyTag, paintMode, body, style);
		// The outline is painted after the fill so it lies on top of it.
		ShapePainter.paintOutline(g, lineTag, body, style);
	}
}
