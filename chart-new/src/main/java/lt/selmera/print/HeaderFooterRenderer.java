package lt.selmera.print;

import java.awt.Rectangle;

import lt.selmera.chart.engine.AbstractGraphics;

/**
 * Draws a header and a footer on each printed page.
 */
public interface HeaderFooterRenderer {
	/**
	 * Height the header needs on a page of the given width; 0 for none.
	 */
	int getPreferredHeaderHeight(AbstractGraphics g, int width);

	int getPreferredFooterHeight(AbstractGraphics g, int width);

	void renderHeader(AbstractGraphics g, int pageIndex, Rectangle bounds);

	void renderFooter(AbstractGraphics g, int pageIndex, Rectangle bounds);
}
