/*
 * Draws each complete quote as a vertical bar from low to high with a tick to the right at the
 * close, styled UP_STOCK or DOWN_STOCK by comparing mapped open and close. draw estimates the tick
 * length from up to ten leading keys as the candle strategy does, but without pixel clamping. It
 * then paints visible quotes and maps each line in the chart-object and hot-spot maps. The scratch
 * points p1, p2 and np are overwritten by every createLines call.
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
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;

/**
 * Draws stock series data as bars.
 */

public class QuoteHLCStrategy<ChartProjector extends Projector> extends AbstractQuoteStrategy<ChartProjector> {
	private static final long serialVersionUID = -2022783772403258691L;

	protected Point2D p1 = new Point2D(0, 0), p2 = new Point2D(0, 0), np = new Point2D(0, 0);
	/**
	 * Fraction of the key gap used for w; the tick drawn spans half of w.
	 */
	private double relativeWidth = 2d / 3d;

	@Override
	public void draw(AbstractGraphics graphics, ChartProjector projector, PlaneMapper mapper, HotSpotMap map, Style style, Object paintMode, StockSeries series) {
		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
		super.draw(graphics, projector, mapper, map, style, paintMode, series);
		graphics.clip(projector.getProjectionAreaReference());
		// Make sure that candles will be bound of the view range
		int counter1 = 0;
		int pointCount = model.getPointCount();
		double w = 1, sumw = 0;
		ArrayList<Object> sumOfKeys = new ArrayList<Object>();
		// Samples up to ten non-null keys to estimate the tick width. Null keys do not count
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
		// w ends as the narrowest sampled key gap times relativeWidth, or 1 when no gap is that
		// small. Two keys at 0.2 and 0.5 give w = 0.3 * 2/3 = 0.2.
		for (int i = 0; i < keySum - 1; i++) {
			double x1 = xMapper.map(sumOfKeys.get(i + 1));
			double x0 = xMapper.map(sumOfKeys.get(i));
			sumw = Math.max(sumw, (x1 - x0));
			double tmp = (x1 - x0) * relativeWidth;
			if (tmp < w) {
				w = tmp;
			}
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
			// Extents grow for every complete point, including those culled just below.
			xMinMax.setMinMax(x);
			yMinMax.setMinMax(minY);
			yMinMax.setMinMax(maxY);
			double xValue = xMapper.map(x);
			// Points within half a width of 0 or 1 still draw; the break takes keys to map in
			// ascending order.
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
			// Equal mapped open and close count as UP_STOCK. The tag also styles and maps the
			// lines.
			if (openYValue > closeYValue) {
				ssTag = StockSeriesPaintTags.DOWN_STOCK;
			} else {
				ssTag = StockSeriesPaintTags.UP_STOCK;
			}
			// Arguments go open then close, the reverse of the order in the candle createLines.
			Line2D[] lines = createLines(w, xValue, minYValue, maxYValue, openYValue, closeYValue);

			for (Line2D line : lines) {
				ShapePainter.paintOutline(graphics, ssTag, line, style, index);
				// Both lines get an entity with the same index, so a hit on either resolves to
				// this quote.
				if (createEntities) {
					map.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), line);
				}
				chartObjectsMap.mapChartObject(series, ssTag, line);
				if (StyleUtils.isFocused(index, style)) {
					chartObjectsMap.mapChartObject(series, StockSeriesPaintTags.FOCUS, line);
				}
			}
		}
	}

	/**
	 * Returns the low-to-high bar at the floored x and a close tick running from that x to x +
	 * width / 2. Only the projection of p2 at the close sets the end and height of the tick. openY
	 * is not drawn here; QuoteOHLCStrategy overrides this to add it.
	 */
	protected Line2D[] createLines(double width, double x, double minY, double maxY, double openY, double closeY) {
		double w = width / 2d;
		projectPoint(projector, np, p1, x, minY);
		projectPoint(projector, np, p2, x, maxY);
		double px1 = Math.floor(p1.x);
		double py1 = Math.floor(p1.y);
		double py2 = Math.floor(p2.y);

		projectPoint(projector, np, p1, x, closeY);
		projectPoint(projector, np, p2, x + w, closeY);
		double px2 = Math.floor(p2.x);
		double py3 = Math.floor(p2.y);
		// A tick floored to under one pixel is stretched to one pixel, e.g. px1 100 and px2 100
		// give px2 101.
		if (px2 - px1 < 1) {
			px2 = px1 + 1;
		}
		Line2D verticalLine = new Line2D(px1, py1, px1, py2);
		Line2D horizontalLine = new Line2D(px1, py3, px2, py3);

		return new Line2D[] { verticalLine, horizontalLine };
	}

	/**
	 * Sets relative width of candle bar to space between two consecutive points.
	 * Default relative width is <code>2/3</code>.
	 * 
	 * @param relativeWidth
	 *            relative width of candle bar, from 0 (zero width) to 1 (whole
	 *            space between two consecutive points)
	 */
	public void setRelativeWidth(double relativeWidth) {
		if ((Double.isNaN(relativeWidth)) || (Double.isInfinite(relativeWidth))) {
			throw new IllegalArgumentException("Relative width should be from range [0..1].");
		}
		// Clamps values below 1.0E-9 to 0 and values above 1 to 1; NaN and infinities throw.
		if (relativeWidth < 1.0E-9) {
			relativeWidth = 0;
		}
		if (relativeWidth > 1) {
			relativeWidth = 1;
		}
		this.relativeWidth = relativeWidth;
	}

	/**
	 * Returns relative width of candle bar to space between two consecutive
	 * points.
	 */
	public double getRelativeWidth() {
		return relativeWidth;
	}

}
