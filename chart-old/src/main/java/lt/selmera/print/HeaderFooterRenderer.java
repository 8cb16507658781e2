package lt.selmera.print;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws page headers and footers for ComponentPrintable.
 */
public interface HeaderFooterRenderer {

	/**
	 * Invoked by ComponentPrintable to get height of header.
	 * @return preferred header height; 0 is valid value and means that no header will be printed.
	 */
	int getPreferredHeaderHeight(Graphics g, int availableWidth);


	/**
	 * Invoked by ComponentPrintable to get height of footer.
	 * @return preferred footer height; 0 is valid value and means that no footer will be printed.
	 */
	int getPreferredFooterHeight(Graphics g, int availableWidth);


	/**
	 * gFull is clipped to availableArea for this call; the space used is taken from the area left
	 * for the component.
	 */
	void renderHeader(Graphics gFull, int pageIndex, Rectangle availableArea);

	void renderFooter(Graphics gFull, int pageIndex, Rectangle availableArea);

}
