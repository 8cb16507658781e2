package lt.selmera.print;

import java.awt.print.Printable;

/**
 * A printable with the page settings printables share: scaling (a given factor, or fit to a grid
 * of pages), the alignment of the content on the pages, a header/footer renderer, and the last
 * page index the last layout produced.
 */
public abstract class AbstractPrintable implements Printable {

	/** Scale the content by the specified factor. */
	public static final int SCALING_FACTOR = 100;
	/** Scale the content to fit a grid of pages. */
	public static final int SCALING_FIT_TO_PAGES = 101;

	public static final int ALIGN_CENTER = 200;
	public static final int ALIGN_TOP = 201;
	public static final int ALIGN_BOTTOM = 202;
	public static final int ALIGN_LEFT = 204;
	public static final int ALIGN_RIGHT = 205;

	protected HeaderFooterRenderer headerFooterRenderer;
	protected int scalingMode = SCALING_FACTOR;
	protected double scaligFactorSpecified = 1;
	protected int scalingFitToPagesGridCols = 1;
	protected int scalingFitToPagesGridRows = 1;
	protected int horizontalAlignment = ALIGN_CENTER;
	protected int verticalAlignment = ALIGN_CENTER;
	protected int lastValidPageIndex = Integer.MAX_VALUE;

	public void setHeaderFooterRenderer(HeaderFooterRenderer renderer) {
		this.headerFooterRenderer = renderer;
	}

	public HeaderFooterRenderer getHeaderFooterRenderer() {
		return headerFooterRenderer;
	}

	/**
	 * Scales the content by a factor (1 prints at screen size).
	 */
	public void setScalingFactor(double factor) {
		if (factor <= 0)
			throw new IllegalArgumentException("scaling factor must be positive");
		scalingMode = SCALING_FACTOR;
		scaligFactorSpecified = factor;
	}

	/**
	 * Scales the content to fit a grid of columns x rows pages.
	 */
	public void setScalingFitToPages(int columns, int rows) {
		if (columns < 1 || rows < 1)
			throw new IllegalArgumentException("page grid must be at least 1 x 1");
		scalingMode = SCALING_FIT_TO_PAGES;
		scalingFitToPagesGridCols = columns;
		scalingFitToPagesGridRows = rows;
	}

	public int getScalingMode() {
		return scalingMode;
	}

	public void setAlignment(int horizontal, int vertical) {
		this.horizontalAlignment = horizontal;
		this.verticalAlignment = vertical;
	}

	/**
	 * Lets go of what printing held on to.
	 */
	public void dispose() {
		headerFooterRenderer = null;
	}
}
