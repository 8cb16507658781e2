/*
 * Draws each quote whose key, EXTENT, VALUE, EXTRA and EXTRA2 (used as low, high, close and open)
 * are all present as a filled body from open to close, with wicks to high and low. draw derives
 * one body width for all candles from up to ten leading keys and clamps it to the
 * setCandleWidthRange pixel bounds. It then paints every visible quote and registers the body and
 * wicks for lookup in the chart-object and hot-spot maps.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Draws stock series data as candlestick bars.
 * 
 * <p>
 * You can control the width of candles in following ways:
 * <ul>
 * <li>set relative width of candle with {@link #setRelativeWidth(double)};</li>
 * <li>set maximum/minimum width of candle with
 * {@link #setCandleWidthRange(long, long)};</li>
 * </ul>
 * </p>
 */
public class QuoteCandleStrategy<ChartProjector extends Projector> extends AbstractQuoteStrategy<ChartProjector> {
	private static final long serialVersionUID = -8785144197942187634L;
	private double relativeWidth = 2d / 3d;
	private long minWidth = 1;
	private long maxWidth = Long.MAX_VALUE;

	/**
	 * Scratch buffers that projectPoint writes into. draw and createLines share them, so draw must
	 * read the narrowest-gap pixels from p1 and p2 before createLines overwrites them.
	 */
	protected Point2D p1 = new Point2D(0, 0), p2 = new Point2D(0, 0), np = new Point2D(0, 0);

	@Override
	public void draw(AbstractGraphics graphics, ChartProjector projector, PlaneMapper mapper, HotSpotMap map, Style style, Object mode, StockSeries series) {
		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
		super.draw(graphics, projector, mapper, map, style, mode, series);
		graphics.clip(projector.getProjectionAreaReference());

		// Make sure that candles will be bound of view range
		int counter1 = 0;
		int pointCount = model.getPointCount();
		double w = 1, sumw = 0;
		ArrayList<Object> sumOfKeys = new ArrayList<Object>();
		// Samples up to ten non-null keys to estimate the candle width. Null keys do not count
		// toward the ten.
		for (int i = 0; (i < pointCount) && (i < 10 + counter1); i++) {
			Object key = model.getValueAt(DataColumnType.KEY, i);
			if (key == null) {
				counter1++;
			} else {
				sumOfKeys.add(key);
			}
		}
		int keySum = sumOfKeys.size();
		// Over neighbouring sampled keys, sumw keeps the widest mapped gap and w keeps the
		// narrowest gap times relativeWidth, capped at its start value 1. Example: keys at 0.1,
		// 0.2 and 0.4 with relativeWidth 2/3 give sumw 0.2 and w ≈ 0.067.
		for (int i = 0; i < keySum - 1; i++) {
			double x1 = xMapper.map(sumOfKeys.get(i + 1));
			double x0 = xMapper.map(sumOfKeys.get(i));
			sumw = Math.max(sumw, (x1 - x0));
			double tmp = (x1 - x0) * relativeWidth;
			if (tmp < w) {
				w = tmp;
				// Whenever w shrinks, the two keys of that gap are projected at y 0, leaving p1
				// and p2 at the screen ends of the narrowest gap.
				projectPoint(projector, np, p1, x1, 0);
				projectPoint(projector, np, p2, x0, 0);
			}
		}
		int width = (int) (p1.x - p2.x);
		// Rescales w to a body of minWidth pixels. With even spacing, sumw is the gap that width
		// measures. A 0.1 gap spanning 6 pixels gives a 4-pixel body at relativeWidth 2/3, and
		// minWidth 5 sets w = 0.1 * 5 / 6 ≈ 0.083, i.e. 5 pixels.
		if ((keySum > 1) && (width > 0) && (width * relativeWidth < minWidth)) {
			w = sumw * minWidth / width;
		}
		// No width > 0 test is needed here: maxWidth is never negative, so this holds only for a
		// positive width.
		if ((keySum > 1) && (width * relativeWidth > maxWidth)) {
			w = sumw * maxWidth / width;
		}

		MinMaxValues xMinMax = minMaxValues.get(DataColumnType.KEY);
		MinMaxValues yMinMax = minMaxValues.get(DataColumnType.VALUE);

		boolean createEntities = !(map instanceof NullHotSpotMap);

		for (int index = 0; index < pointCount; index++) {
			Object x = model.getValueAt(DataColumnType.KEY, index);
			Object minY = model.getValueAt(DataColumnType.EXTENT, index);
			Object maxY = model.getValueAt(DataColumnType.VALUE, index);
			Object closeY = model.getValueAt(DataColumnType.EXTRA, index);
			Object openY = model.getValueAt(DataColumnType.EXTRA2, index);
			if ((x == null) || (minY == null) || (maxY == null) || (closeY == null) || (openY == null)) {
				continue;
			}
			// Extents grow for every complete point, even ones culled below.
			xMinMax.setMinMax(x);
			yMinMax.setMinMax(minY);
			yMinMax.setMinMax(maxY);
			double xValue = xMapper.map(x);
			// Half a body of margin keeps partly visible candles at the edges. Breaking at the
			// right edge takes the keys to map in ascending order.
			if (xValue < 0 - (w / 2d)) {
				continue;
			}
			if (xValue > 1 + (w / 2d)) {
				break;
			}
			double minYValue = yMapper.map(minY);
			double maxYValue = yMapper.map(maxY);
			double openYValue = yMapper.map(openY);
			double closeYValue = yMapper.map(closeY);

			StockSeriesPaintTags ssTag;
			// Compared in mapped space; equal open and close count as an up candle.
			if (openYValue > closeYValue) {
				ssTag = StockSeriesPaintTags.DOWN_CANDLE;
			} else {
				ssTag = StockSeriesPaintTags.UP_CANDLE;
			}
			Rectangle2D rect = new Rectangle2D();
			Line2D[] lines = createLines(w, rect, xValue, minYValue, maxYValue, closeYValue, openYValue);
			ShapePainter.paintFill(graphics, ssTag, paintMode, rect, style, index);
			ShapePainter.paintOutline(graphics, ssTag, rect, style, index);

			// create entity for quote rectangle
			chartObjectsMap.mapChartObject(series, StockSeriesPaintTags.DOWN_CANDLE, rect);
			// The body is registered under both candle tags, whatever tag painted it.
			chartObjectsMap.mapChartObject(series, StockSeriesPaintTags.UP_CANDLE, rect);
			if (createEntities) {
				map.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), rect);
			}
			if (StyleUtils.isFocused(index, style)) {
				chartObjectsMap.mapChartObject(series, StockSeriesPaintTags.FOCUS, rect);
			}

			for (Line2D line : lines) {
				ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, line, style, index);
				if (createEntities) {
					map.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), line);
				}
				chartObjectsMap.mapChartObject(series, DefaultPaintTags.DEFAULT, line);
				if (StyleUtils.isFocused(index, style)) {
					chartObjectsMap.mapChartObject(series, StockSeriesPaintTags.FOCUS, line);
				}
			}
		}
	}

	/**
	 * Fills rect with the body, half the width either side of x and spanning the lower to the
	 * higher of open and close. Returns the upper wick (high to body top) and the lower wick (body
	 * bottom to low) at the floored centre x. Using py2 as top with height py1 - py2 gives a
	 * non-negative height when the projector puts larger values at smaller screen y.
	 */
	protected Line2D[] createLines(double width, Rectangle2D rect, double x, double minY, double maxY, double closeY, double openY) {
		double w = width / 2d;
		double y0 = Math.min(openY, closeY);
		double y1 = Math.max(openY, closeY);

		projectPoint(projector, np, p1, x - w, y0);
		projectPoint(projector, np, p2, x + w, y1);
		double px1 = Math.floor(p1.x);
		double py1 = Math.floor(p1.y);
		double px2 = Math.floor(p2.x);
		double py2 = Math.floor(p2.y);
		rect.setFrame(px1, py2, px2 - px1, py1 - py2);

		projectPoint(projector, np, p1, x, maxY);
		double px3 = Math.floor(p1.x);
		double py3 = Math.floor(p1.y);
		projectPoint(projector, np, p2, x, minY);
		double py4 = Math.floor(p2.y);
		Line2D maxLine = new Line2D(px3, py3, px3, py2);
		Line2D minLine = new Line2D(px3, py1, px3, py4);

		return new Line2D[] { maxLine, minLine };
	}

	/**
	 * Sets relative width of candle bar to space between two consecutive points.
	 * Default relative width is <code>2/3</code>.
	 * 
	 * @param relativeWidth
	 *          relative width of candle bar, from 0 (zero width) to 1 (whole
	 *          space between two consecutive points)
	 */
	public void setRelativeWidth(double relativeWidth) {
		if ((Double.isNaN(relativeWidth) == true) || (Double.isInfinite(relativeWidth) == true))
			throw new IllegalArgumentException("Relative width should be from range [0..1].");
		// Values below 1.0E-9, negatives included, store 0, and values above 1 store 1, so 1.5
		// becomes 1; only NaN and infinities throw.
		if (relativeWidth < 1.0E-9)
			relativeWidth = 0;
		if (relativeWidth > 1)
			relativeWidth = 1;
		this.relativeWidth = relativeWidth;
	}

	/**
	 * Returns relative width of candle bar to space between two consecutive
	 * points.
	 */
	public double getRelativeWidth() {
		return relativeWidth;
	}

	/**
	 * Stores the bounds in ascending order, so (10, 3) gives minWidth 3 and maxWidth 10. A
	 * negative bound throws before either field changes.
	 */
	public void setCandleWidthRange(long minWidth, long maxWidth) {
		if ((minWidth < 0) || (maxWidth < 0))
			throw new IllegalArgumentException("Width of candle  should be positive");
		if (minWidth < maxWidth) {
			this.minWidth = minWidth;
			this.maxWidth = maxWidth;
		} else {
			this.minWidth = maxWidth;
			this.maxWidth = minWidth;
		}
	}
}
