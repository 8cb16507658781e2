/*
 * Draws each quote with key, EXTENT and VALUE present as one vertical line between the mapped low
 * and high, using the default paint tag. There is no width estimate and no culling: each complete
 * point is projected and painted, and the clip set in draw limits what reaches the screen. Each
 * line is registered in the chart-object map, and also in the hot-spot map unless that map is a
 * NullHotSpotMap.
 */
package lt.selmera.chart.chart2D.series;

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

/**
 * Draws stock series data as bars.
 * 
 */

public class QuoteHLStrategy<ChartProjector extends Projector> extends AbstractQuoteStrategy<ChartProjector> {
	private static final long serialVersionUID = -266154950013017605L;

	/**
	 * Scratch buffers overwritten by every createLines call.
	 */
	protected Point2D p1 = new Point2D(0, 0), p2 = new Point2D(0, 0), np = new Point2D(0, 0);

	@Override
	public void draw(AbstractGraphics graphics, ChartProjector projector, PlaneMapper mapper, HotSpotMap map, Style style, Object paintMode, StockSeries series) {
		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
		super.draw(graphics, projector, mapper, map, style, paintMode, series);
		graphics.clip(projector.getProjectionAreaReference());

		int pointCount = model.getPointCount();
		MinMaxValues xMinMax = minMaxValues.get(DataColumnType.KEY);
		MinMaxValues yMinMax = minMaxValues.get(DataColumnType.VALUE);

		for (int index = 0; index < pointCount; index++) {
			Object x = model.getValueAt(DataColumnType.KEY, index);
			Object minY = model.getValueAt(DataColumnType.EXTENT, index);
			Object maxY = model.getValueAt(DataColumnType.VALUE, index);
			if ((x == null) || (minY == null) || (maxY == null)) {
				continue;
			}
			// Low and high both widen the value extent; the open and close columns are not read.
			xMinMax.setMinMax(x);
			yMinMax.setMinMax(minY);
			yMinMax.setMinMax(maxY);
			double xValue = xMapper.map(x);
			double minYValue = yMapper.map(minY);
			double maxYValue = yMapper.map(maxY);
			Line2D line = createLines(xValue, minYValue, maxYValue);

			ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, line, style, index);
			// Entities are built only when hot spots are being collected. The line is still
			// registered in the chart-object map either way.
			if (!(map instanceof NullHotSpotMap)) {
				map.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), line);
			}
			chartObjectsMap.mapChartObject(series, DefaultPaintTags.DEFAULT, line);
			if (StyleUtils.isFocused(index, style)) {
				chartObjectsMap.mapChartObject(series, StockSeriesPaintTags.FOCUS, line);
			}
		}
	}

	/**
	 * Projects low, then high, at the same x and floors both ends to whole pixels.
	 */
	protected Line2D createLines(double x, double minY, double maxY) {
		projectPoint(projector, np, p1, x, minY);
		projectPoint(projector, np, p2, x, maxY);
		return new Line2D(Math.floor(p1.x), Math.floor(p1.y), Math.floor(p2.x), Math.floor(p2.y));
	}
}
