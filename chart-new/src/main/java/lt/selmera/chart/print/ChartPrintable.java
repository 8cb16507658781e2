package lt.selmera.chart.print;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.mapper.AbstractAxisMapper;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.view.CompositeView;
import lt.selmera.chart.view.DirectChartRenderer;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.print.AbstractPrintable;

/**
 * Used to print given View.
 */
public class ChartPrintable extends AbstractPrintable {
	/**
	 * One undisposed ChartPrintable per View at a time. The constructor adds the view and dispose
	 * removes it, so a view left undisposed can never be printed again.
	 */
	private static final HashSet<View> activeViews = new HashSet<View>();

	/**
	 * Visible range mode where chart view is shown as it was before printing.
	 */
	public static final int VISIBLE_RANGE_ORIGINAL = 300;
	/**
	 * Visible range mode where axis ranges are set to zoomed out state, so that
	 * whole data is visible on printout.
	 */
	public static final int VISIBLE_RANGE_FULL = 301;
	/**
	 * Visible range mode that enables setting of visible range.
	 */
	public static final int VISIBLE_RANGE_SPECIFIED = 302;
	/**
	 * Visible range mode where the range is split into several pages.
	 */
	public static final int VISIBLE_RANGE_PAGED = 303;

	private int xVisibleRangeMode = VISIBLE_RANGE_ORIGINAL;
	private double xVisibleRangeMin = Double.NaN;
	private double xVisibleRangeMax = Double.NaN;
	private double xPagingOrigin = 0;
	private double xPagingVisibleSize = 1;
	private double xPagingPageSize = Double.NaN;

	private int yVisibleRangeMode = VISIBLE_RANGE_ORIGINAL;
	private double yVisibleRangeMin = Double.NaN;
	private double yVisibleRangeMax = Double.NaN;
	private double yPagingOrigin = 0;
	private double yPagingVisibleSize = 1;
	private double yPagingPageSize = Double.NaN;

	/**
	 * Content size mode when printable component appears on paper in the same
	 * size it is on-screen.
	 */
	public static final int VIEW_SIZE_ORIGINAL = 400;
	/**
	 * Content size mode when user-specified size is used for printed content.
	 */
	public static final int VIEW_SIZE_SPECIFIED = 401;
	/**
	 * Content size mode when content is scaled so that the resulting printout
	 * consists of several pages whose area is completely occupied by content.
	 */
	public static final int VIEW_SIZE_FILL_PAGES = 402;

	private int viewSizeMode = VIEW_SIZE_ORIGINAL;
	private Dimension viewSize = null;
	private int fillPagesGridRows = 1;
	private int fillPagesGridCols = 1;

	private View view;
	private Rectangle2D originalBounds;
	private ViewContainer container;
	private AbstractAxisMapper xAxisMapper = null;
	private double xOriginalMin = Double.NaN;
	private double xOriginalMax = Double.NaN;

	private ArrayList<AxisMapper> yAxisMappers = null;
	private double yOriginalMin = Double.NaN;
	private double yOriginalMax = Double.NaN;
	private double[] yOriginalMins = null, yOriginalMaxs = null;

	private DirectChartRenderer renderer;

	/**
	 * Constructor.
	 * @param view View to print.
	 * @throws NullPointerException if view is null.
	 * @throws RuntimeException if there already exists an instance of
	 *             ChartPrintable that is not disposed and is associated with
	 *             the same View as this instance.
	 */
	public ChartPrintable(View view) {
		if (view == null) {
			throw new NullPointerException(
					"View passed to constructor of ChartPrintable can not be null.");
		}
		// A second instance would record ranges, bounds and the frozen state that the first one
		// has already changed. Its dispose would then restore the wrong values.
		if (activeViews.contains(view)) {
			throw new RuntimeException(
					"There already exists an instance of ChartPrintable that is not disposed and is associated with view passed to this constructor.");
		}
		activeViews.add(view);
		this.view = view;
		// Captured before any printing so that dispose can put the view back. The specified size
		// starts from the on-screen size, truncated to whole pixels.
		this.originalBounds = this.view.getBounds();
		this.viewSize = new Dimension((int) originalBounds.width,
				(int) originalBounds.height);
		this.container = this.view.container();
		// The panel stays frozen until dispose unfreezes it.
		if (container != null && container instanceof JChartPanel) {
			((JChartPanel) container).setFreezed(true);
		}
		this.renderer = new DirectChartRenderer(this.view);
		updateAxisMappers();
	}

	/**
	 * Only the first MultiSeriesChartBase found is inspected, whether that is the view itself or a
	 * child of a CompositeView. Without one, no axis ranges are touched while printing.
	 */
	private void updateAxisMappers() {
		MultiSeriesChartBase multiSeriesChart = null;
		if (this.view instanceof CompositeView) {
			Enumeration views = ((CompositeView) view).getViews();
			while (views.hasMoreElements()) {
				Object viewElement = views.nextElement();
				if (viewElement instanceof MultiSeriesChartBase) {
					multiSeriesChart = (MultiSeriesChartBase) viewElement;
					break;
				}
			}
		} else if (this.view instanceof MultiSeriesChartBase) {
			multiSeriesChart = (MultiSeriesChartBase) view;
		}
		if (multiSeriesChart == null) {
			return;
		}
		this.yAxisMappers = new ArrayList<AxisMapper>(1);
		ChartObject[] chartObjects = multiSeriesChart.getObjects();
		for (ChartObject child : chartObjects) {
			// The first Axis whose mapper is an AbstractAxisMapper becomes the x mapper.
			if (xAxisMapper == null && child instanceof Axis) {
				AxisMapper mapper = ((Axis) child).getMapper();
				if (mapper instanceof AbstractAxisMapper) {
					this.xAxisMapper = (AbstractAxisMapper) mapper;
				}
			}
			if (child instanceof Axis) {
				AxisMapper mapper = ((Axis) child).getMapper();
				if (mapper instanceof AbstractAxisMapper && mapper != xAxisMapper) {
					yAxisMappers.add(mapper);
				}
			}
		}
		// The current view range becomes both the range restored by dispose and the default
		// specified range. The page size defaults to that span, e.g. 0.2..0.5 gives 0.3.
		if (xAxisMapper != null) {
			AxisMapperRange xAxisRange = xAxisMapper.getViewRange();
			this.xOriginalMin = this.xVisibleRangeMin = xAxisRange.getMinimum()
					.doubleValue();
			this.xOriginalMax = this.xVisibleRangeMax = xAxisRange.getMaximum()
					.doubleValue();
			xPagingPageSize = xOriginalMax - xOriginalMin;
		}
		// The first y mapper's range seeds the specified and paging values. Each y mapper's own
		// range is kept for ORIGINAL mode and dispose. An empty list becomes null so that the y
		// setters throw and print leaves the y ranges alone.
		if (!yAxisMappers.isEmpty()) {
			AxisMapperRange yAxisRange = ((AbstractAxisMapper) yAxisMappers
					.get(0)).getViewRange();
			this.yOriginalMin = this.yVisibleRangeMin = yAxisRange.getMinimum()
					.doubleValue();
			this.yOriginalMax = this.yVisibleRangeMax = yAxisRange.getMaximum()
					.doubleValue();
			yPagingPageSize = yOriginalMax - yOriginalMin;
			yOriginalMins = new double[yAxisMappers.size()];
			yOriginalMaxs = new double[yAxisMappers.size()];
			for (int i = 0; i < yAxisMappers.size(); i++) {
				AxisMapperRange range = ((AbstractAxisMapper) yAxisMappers.get(i)).getViewRange();
				yOriginalMins[i] = range.getMinimum().doubleValue();
				yOriginalMaxs[i] = range.getMaximum().doubleValue();
			}
		} else {
			this.yAxisMappers = null;
		}
	}

	/**
	 * Sets X axis visible range changing mode that can be one of following:
	 * <code>VISIBLE_RANGE_ORIGINAL</code>,
	 * <code>VISIBLE_RANGE_FULL</code>, <code>VISIBLE_RANGE_SPECIFIED</code>,
	 * <code>VISIBLE_RANGE_PAGED</code>.
	 * @param mode one of the supported modes.
	 * @throws IllegalArgumentException if value different from any of supported
	 *             modes passed.
	 */
	public void setXVisibleRangeChangingMode(int mode) {
		if (mode != VISIBLE_RANGE_ORIGINAL && mode != VISIBLE_RANGE_FULL
				&& mode != VISIBLE_RANGE_SPECIFIED
				&& mode != VISIBLE_RANGE_PAGED) {
			throw new IllegalArgumentException("Unknown mode.");
		}
		xVisibleRangeMode = mode;
	}

	/**
	 * Sets X axis visible range to be used when range changing mode is set to
	 * <code>VISIBLE_RANGE_SPECIFIED</code>.
	 * @param min minimum value of range to be set.
	 * @param max maximum value of range to be set.
	 * @throws NullPointerException if chart doesn't contain x axis with
	 *             scrollable mapper.
	 */
	public void setXVisibleRangeSpecified(double min, double max) {
		if (xAxisMapper == null) {
			throw new NullPointerException(
					"Visible range can not be specified, because chart doesn't contain x axis with scrollable mapper.");
		}
		xVisibleRangeMin = min;
		xVisibleRangeMax = max;
	}

	/**
	 * Sets X axis visible range to be used when range changing mode is set to
	 * <code>VISIBLE_RANGE_SPECIFIED</code>.
	 * @param minValue minimum value of range to be set.
	 * @param maxValue maximum value of range to be set.
	 * @throws NullPointerException if chart doesn't contain x axis with
	 *             scrollable mapper.
	 */
	public void setXVisibleRangeSpecified(Object minValue, Object maxValue) {
		if (xAxisMapper == null) {
			throw new NullPointerException(
					"Visible range can not be specified, because chart doesn't contain x axis with scrollable mapper.");
		}
		// Resetting to the full range first makes map() return values in the same units that
		// setRange takes. This changes the live mapper until print or dispose sets it again.
		xAxisMapper.getViewRange().setRange(0, 1);
		setXVisibleRangeSpecified(xAxisMapper.map(minValue), xAxisMapper
				.map(maxValue));
	}

	/**
	 * Here visibleSize acts as the end of the paged span, not its length. The sheet count is
	 * ceil((visibleSize - origin) / pageSize), e.g. (1 - 0) / 0.3 gives 4 sheets.
	 */
	public void setXVisibleRangePaging(double origin, double visibleSize,
			double pageSize) {
		if (xAxisMapper == null) {
			throw new NullPointerException(
					"Paging parameters can not be specified, because chart doesn't contain x axis with scrollable mapper.");
		}
		xPagingOrigin = origin;
		xPagingVisibleSize = visibleSize;
		xPagingPageSize = pageSize;
	}

	/**
	 * Sets Y axis visible range changing mode that can be one of following:
	 * <code>VISIBLE_RANGE_ORIGINAL</code>,
	 * <code>VISIBLE_RANGE_FULL</code>, <code>VISIBLE_RANGE_SPECIFIED</code>,
	 * <code>VISIBLE_RANGE_PAGED</code>.
	 * @param mode one of the supported modes.
	 * @throws IllegalArgumentException if value different from any of supported
	 *             modes passed.
	 */
	public void setYVisibleRangeChangingMode(int mode) {
		if (mode != VISIBLE_RANGE_ORIGINAL && mode != VISIBLE_RANGE_FULL
				&& mode != VISIBLE_RANGE_SPECIFIED
				&& mode != VISIBLE_RANGE_PAGED) {
			throw new IllegalArgumentException("Unknown mode.");
		}
		yVisibleRangeMode = mode;
	}

	/**
	 * Sets Y axis visible range to be used when range changing mode is set to
	 * <code>VISIBLE_RANGE_SPECIFIED</code>.
	 * @param min minimum value of range to be set.
	 * @param max maximum value of range to be set.
	 * @throws NullPointerException if chart doesn't contain y axis with
	 *             scrollable mapper.
	 */
	public void setYVisibleRangeSpecified(double min, double max) {
		if (yAxisMappers == null) {
			throw new NullPointerException(
					"Visible range can not be specified, because chart doesn't contain y axis with scrollable mapper.");
		}
		yVisibleRangeMin = min;
		yVisibleRangeMax = max;
	}

	/**
	 * Sets Y axis visible range to be used when range changing mode is set to
	 * <code>VISIBLE_RANGE_SPECIFIED</code>. Use only if chart has a single
	 * Y-axis view. Otherwise, use one of the other specifications supporting
	 * multiple Y-axis view.
	 * @param minValue minimum value of range to be set.
	 * @param maxValue maximum value of range to be set.
	 * @throws NullPointerException if chart doesn't contain y axis with
	 *             scrollable mapper.
	 * @throws UnsupportedOperationException if chart contains several y axes
	 *             with scrollable mappers.
	 */
	public void setYVisibleRangeSpecified(Object minValue, Object maxValue) {
		if (yAxisMappers == null) {
			throw new NullPointerException(
					"Visible range can not be specified, because chart doesn't contain y axis with scrollable mapper.");
		}
		// Each mapper would map the values differently, so a single pair cannot serve several
		// axes.
		if (yAxisMappers.size() > 1) {
			throw new UnsupportedOperationException(
					"Chart contains several y axes with scrollable mappers, therefore the setYVisibleRangeSpecified (Object, Object, ScrollableAxisMapper)"
							+ "method should be used instead.");
		}
		AbstractAxisMapper mapper = (AbstractAxisMapper) yAxisMappers.get(0);
		mapper.getViewRange().setRange(0, 1);
		setYVisibleRangeSpecified(mapper.map(minValue), mapper.map(maxValue));
	}

	/**
	 * Sets Y axis visible range to be used when range changing mode is set to
	 * <code>VISIBLE_RANGE_SPECIFIED</code>.
	 * @param minValue minimum value of range to be set.
	 * @param maxValue maximum value of range to be set.
	 */
	public void setYVisibleRangeSpecified(Object minValue, Object maxValue,
			AbstractAxisMapper mapper) {
		// The values are mapped through the given mapper, but the resulting range is applied to
		// every y mapper alike.
		mapper.getViewRange().setRange(0, 1);
		setYVisibleRangeSpecified(mapper.map(minValue), mapper.map(maxValue));
	}

	/**
	 * 
	 * @param origin visible range origin in y units.
	 * @param visibleSize visible range size in y units.
	 * @param pageSize page size in y units.
	 */
	public void setYVisibleRangePaging(double origin, double visibleSize,
			double pageSize) {
		if (yAxisMappers == null) {
			throw new NullPointerException(
					"Paging parameters can not be specified, because chart doesn't contain y axis with scrollable mapper.");
		}
		yPagingOrigin = origin;
		yPagingVisibleSize = visibleSize;
		yPagingPageSize = pageSize;
	}

	/**
	 * Sets view sizing mode that can be one of following:
	 * <code>VIEW_SIZE_ORIGINAL</code>, <code>VIEW_SIZE_SPECIFIED</code>,
	 * <code>VIEW_SIZE_FILL_PAGES</code>.
	 * @param mode one of the supported modes.
	 * @throws IllegalArgumentException if value different from any of supported
	 *             modes passed.
	 */
	public void setViewSizingMode(int mode) {
		if (mode != VIEW_SIZE_ORIGINAL && mode != VIEW_SIZE_SPECIFIED
				&& mode != VIEW_SIZE_FILL_PAGES) {
			throw new IllegalArgumentException("Unknown mode.");
		}
		viewSizeMode = mode;
	}

	/**
	 * Sets view size to be used when view sizing mode is set to
	 * <code>VIEW_SIZE_SPECIFIED</code>
	 * @param width width in pixels.
	 * @param height height in pixels.
	 */
	public void setViewSizeSpecified(int width, int height) {
		viewSize.width = width;
		viewSize.height = height;
	}

	/**
	 * Sets view size to be used when view sizing mode is set to
	 * <code>VIEW_SIZE_FILL_PAGES</code>
	 * @param rows number of pages vertically.
	 * @param cols number of pages horizontally.
	 */
	public void setViewSizeFillPagesGrid(int rows, int cols) {
		fillPagesGridRows = rows;
		fillPagesGridCols = cols;
	}

	/**
	 * Every call recomputes the whole layout and then sets the axis ranges of the live mappers.
	 * They stay changed until dispose restores them.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		AbstractGraphics gfx = GraphicsManager.getInstance().getGraphics(
				(Graphics2D) g, view);

		// The page limit is recomputed further down on each call, so this check uses the value
		// left by the previous call.
		if (pageIndex > lastValidPageIndex) {
			return Printable.NO_SUCH_PAGE;
		}

		int cx = (int) pageFormat.getImageableX();
		int cy = (int) pageFormat.getImageableY();
		int cw = (int) pageFormat.getImageableWidth();
		int ch = (int) pageFormat.getImageableHeight();
		Rectangle2D clip = gfx.getClipBounds();

		// draw header and footer
		if (headerFooterRenderer != null) {
			// printing header
			int headerHeight = headerFooterRenderer.getPreferredHeaderHeight(
					gfx, cw);
			if (headerHeight > 0) {
				Rectangle headerRect = new Rectangle(cx, cy, cw, headerHeight);
				gfx.setClip(new Rectangle2D(headerRect.x, headerRect.y,
						headerRect.width, headerRect.height));
				headerFooterRenderer.renderHeader(gfx, pageIndex, headerRect);
				gfx.setClip(clip);
				// The header takes space from the top of the content area. The footer is then
				// placed at the bottom of what remains.
				cy += headerHeight;
				ch -= headerHeight;
			}
			// printing footer
			int footerHeight = headerFooterRenderer.getPreferredFooterHeight(
					gfx, cw);
			if (footerHeight > 0) {
				Rectangle footerRect = new Rectangle(cx, cy + ch
						- footerHeight, cw, footerHeight);
				gfx
						.setClip(new Rectangle2D(footerRect.x, footerRect.y,
								footerRect.width, footerRect.height));
				headerFooterRenderer.renderFooter(gfx, pageIndex, footerRect);
				gfx.setClip(clip);
				ch -= footerHeight;
			}
		}

		// A sheet is one visible-range window. Each sheet is printed as a grid of pages.
		int xSheetCount = 1;
		int ySheetCount = 1;
		if (xVisibleRangeMode == VISIBLE_RANGE_PAGED && xAxisMapper != null) {
			xSheetCount = (int) Math.ceil((xPagingVisibleSize - xPagingOrigin)
					/ xPagingPageSize);
		}
		if (yVisibleRangeMode == VISIBLE_RANGE_PAGED) {
			ySheetCount = (int) Math.ceil((yPagingVisibleSize - yPagingOrigin)
					/ yPagingPageSize);
		}

		double contentWidth = -1;
		double contentHeight = -1;
		switch (viewSizeMode) {
		case VIEW_SIZE_ORIGINAL:
			contentWidth = originalBounds.width;
			contentHeight = originalBounds.height;
			break;
		case VIEW_SIZE_SPECIFIED:
			contentWidth = viewSize.width;
			contentHeight = viewSize.height;
			break;
		case VIEW_SIZE_FILL_PAGES:
			// Fill mode sizes the content to the whole grid, e.g. cw 500 with 2 columns gives a
			// width of 1000.
			contentWidth = cw * fillPagesGridCols;
			contentHeight = ch * fillPagesGridRows;
			break;
		}

		double scaleFactor = 1;
		switch (scalingMode) {
		case SCALING_FACTOR:
			scaleFactor = scaligFactorSpecified;
			break;
		case SCALING_FIT_TO_PAGES:
			// Taking the smaller ratio makes the content fit in both directions. For example,
			// 500/1000 = 0.5 and 700/600 ≈ 1.17 give 0.5.
			double fitScaleX = (cw * scalingFitToPagesGridCols) / contentWidth;
			double fitScaleY = (ch * scalingFitToPagesGridRows)
					/ contentHeight;
			scaleFactor = Math.min(fitScaleX, fitScaleY);
			break;
		}
		int pageTotalWidth = (int) Math.ceil(contentWidth * scaleFactor);
		int pageTotalHeight = (int) Math.ceil(contentHeight * scaleFactor);

		int pageGridRows = -1;
		int pageGridColumns = -1;
		if (scalingMode == SCALING_FIT_TO_PAGES) {
			pageGridRows = scalingFitToPagesGridRows;
			pageGridColumns = scalingFitToPagesGridCols;
		} else if (DoubleComparator.equals(scaleFactor, 1)
				&& viewSizeMode == VIEW_SIZE_FILL_PAGES) {
			pageGridRows = fillPagesGridRows;
			pageGridColumns = fillPagesGridCols;
		} else {
			// Enough pages to cover the scaled content, e.g. a width of 1200 with cw 500 gives 3
			// columns.
			pageGridRows = (int) Math.ceil(pageTotalHeight / (double) ch);
			pageGridColumns = (int) Math.ceil(pageTotalWidth / (double) cw);
		}
		int pagesPerSheet = pageGridRows * pageGridColumns;
		// For example, a 2x3 grid with 4 x sheets and 1 y sheet gives 24 pages, so the last index
		// is 23.
		lastValidPageIndex = (pagesPerSheet * xSheetCount * ySheetCount) - 1;

		// Pages run sheet by sheet, and row by row within a sheet. X sheets vary fastest. For
		// example, with 6 pages per sheet, 3 columns and 4 x sheets, index 14 is sheet 2, row 0,
		// column 2, x sheet 2, y sheet 0.
		int sheetIndex = pageIndex / pagesPerSheet;
		int pageInSheetIndex = pageIndex % pagesPerSheet;
		int pageInSheetRowIndex = pageInSheetIndex / pageGridColumns;
		int pageInSheetColumnIndex = pageInSheetIndex % pageGridColumns;
		int xSheetIndex = sheetIndex % xSheetCount;
		int ySheetIndex = sheetIndex / xSheetCount;

		int dx = 0;
		int dy = 0;
		if (horizontalAlignment == ALIGN_CENTER) {
			// Offsets are in page pixels and use integer division, e.g. (3*500 - 1200)/2 = 150.
			// They are negative when the content is larger than the grid. Other alignment values
			// leave the content at the left or top.
			dx = (pageGridColumns * cw - pageTotalWidth) / 2;
		} else if (horizontalAlignment == ALIGN_RIGHT) {
			dx = pageGridColumns * cw - pageTotalWidth;
		}
		if (verticalAlignment == ALIGN_CENTER) {
			dy = (pageGridRows * ch - pageTotalHeight) / 2;
		} else if (verticalAlignment == ALIGN_BOTTOM) {
			dy = pageGridRows * ch - pageTotalHeight;
		}

		// set X visible range
		if (xAxisMapper != null) {
			switch (xVisibleRangeMode) {
			case VISIBLE_RANGE_ORIGINAL:
				xAxisMapper.getViewRange().setRange(xOriginalMin,
						xOriginalMax);
				break;
			case VISIBLE_RANGE_FULL:
				xAxisMapper.getViewRange().setRange(0, 1);
				break;
			case VISIBLE_RANGE_SPECIFIED:
				xAxisMapper.getViewRange()
						.setRange(xVisibleRangeMin, xVisibleRangeMax);
				break;
			case VISIBLE_RANGE_PAGED:
				// Sheet k covers origin + k*pageSize over one page size. A window that runs past
				// visibleSize is shifted back to end there, overlapping the previous one. For
				// example, 0.9..1.2 with visibleSize 1 becomes 0.7..1.0.
				double pageMin = xPagingOrigin + (xPagingPageSize * xSheetIndex);
				double pageMax = xPagingOrigin
						+ (xPagingPageSize * (xSheetIndex + 1));
				double prop = Math.max(0, pageMax - xPagingVisibleSize);
				if (prop != 0) {
					pageMin -= prop;
					pageMax -= prop;
				}
				xAxisMapper.getViewRange().setRange(pageMin, pageMax);
				break;
			}
		}
		// set Y visible range for all y axes
		if (yAxisMappers != null) {
			switch (yVisibleRangeMode) {
			case VISIBLE_RANGE_ORIGINAL:
				for (int i = 0; i < yAxisMappers.size(); i++) {
					((AbstractAxisMapper) yAxisMappers.get(i)).getViewRange().setRange(
							yOriginalMins[i], yOriginalMaxs[i]);
				}
				break;
			case VISIBLE_RANGE_FULL:
				for (AxisMapper mapper : yAxisMappers) {
					((AbstractAxisMapper) mapper).getViewRange().setRange(0, 1);
				}
				break;
			case VISIBLE_RANGE_SPECIFIED:
				for (AxisMapper mapper : yAxisMappers) {
					((AbstractAxisMapper) mapper).getViewRange().setRange(
							yVisibleRangeMin, yVisibleRangeMax);
				}
				break;
			case VISIBLE_RANGE_PAGED:
				double pageMin = yPagingOrigin + (yPagingPageSize * ySheetIndex);
				double pageMax = yPagingOrigin
						+ (yPagingPageSize * (ySheetIndex + 1));
				double prop = Math.max(0, pageMax - yPagingVisibleSize);
				if (prop != 0) {
					pageMin -= prop;
					pageMax -= prop;
				}
				Iterator e = yAxisMappers.iterator();
				while (e.hasNext()) {
					AxisMapper mapper = (AxisMapper) e.next();
					((AbstractAxisMapper) mapper).getViewRange().setRange(
							pageMin, pageMax);
				}
			}
		}
		// render visible part of view
		resetRendererBounds();
		// Bounds stay in unscaled content units. The scale is applied to the graphics instead.
		renderer.setBounds(new Rectangle2D(0, 0, contentWidth, contentHeight));
		gfx.setClip(new Rectangle2D(cx, cy, cw, ch));
		// Shifting by whole page sizes brings this page's cell of the grid into the imageable
		// area, e.g. column 2 with cw 500 moves the content 1000 to the left.
		gfx.translate(cx - (cw * pageInSheetColumnIndex) + dx,
				cy - (ch * pageInSheetRowIndex) + dy);
		// Scaling after the translation keeps the page offsets and alignment in page pixels,
		// unaffected by the scale.
		if (!DoubleComparator.equals(scaleFactor, 1)) {
			gfx.scale(scaleFactor, scaleFactor);
		}
		renderer.renderInto(gfx);
		gfx.setClip(clip);

		return Printable.PAGE_EXISTS;
	}

	private void resetRendererBounds() {
		renderer.setBounds(new Rectangle2D(0, 0, 0, 0));
	}

	/**
	 * Puts back the ranges and bounds captured by the constructor, unfreezes the panel and frees
	 * the view for a new ChartPrintable. Afterwards the fields are null, so print and the setters
	 * cannot be used again.
	 */
	@Override
	public void dispose() {
		// restore visible range
		if (xAxisMapper != null) {
			xAxisMapper.getViewRange().setRange(xOriginalMin, xOriginalMax);
		}
		if (yAxisMappers != null) {
			for (int i = 0; i < yAxisMappers.size(); i++) {
				((AbstractAxisMapper) yAxisMappers.get(i)).getViewRange().setRange(
						yOriginalMins[i], yOriginalMaxs[i]);
			}
		}
		// Returns the view to the bounds captured in the constructor.
		view.setBounds(originalBounds.x, originalBounds.y, originalBounds.width,
				originalBounds.height);
		renderer.dispose();

		if (container != null && container instanceof JChartPanel) {
			((JChartPanel) container).setFreezed(false);
		}
		activeViews.remove(view);
		viewSize = null;
		view = null;
		originalBounds = null;
		container = null;
		xAxisMapper = null;
		if (yAxisMappers != null) {
			yAxisMappers.clear();
			yAxisMappers = null;
		}
		renderer = null;
		super.dispose();
	}

}
