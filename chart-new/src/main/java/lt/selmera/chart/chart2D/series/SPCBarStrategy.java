/*
 * Draws floating bars that stand at each point's KEY and span from VALUE to EXTENT on the value
 * axis. drawPrimitive falls back to drawNoData when any of the three values is null. It then calls
 * getBarBoundaries, which sets the shared shape's bounds as a side effect, and draws that shape
 * with the point's own style or the series style. Finally it registers the drawn shape in the
 * hotspot map and the chart objects map.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.math.geom.Primitive;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Draws diagram in 2D space using bars.
 */
public class SPCBarStrategy extends BarStrategy {
	private static final long serialVersionUID = -8658555935678191314L;

	@Override
	public void drawPrimitive(AbstractGraphics canvas, int i, Projector projector, HotSpotMap hotSpotMap,
			boolean fill, Object inData, AbstractBarSeries barSeries) {
		Object xObj = model.getValueAt(DataColumnType.KEY, i);
		Object yObj = model.getValueAt(DataColumnType.VALUE, i);
		Object extentObj = model.getValueAt(DataColumnType.EXTENT, i);
		Styles localStyle = (Styles) SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);

		if (xObj == null || yObj == null || extentObj == null) {
			drawNoData(canvas, i, projector, fill, xObj, yObj, null);
			return;
		}
		// This call must come before shape.draw, because it is what positions the shape. A null
		// result means the key falls outside the visible area, so nothing is drawn or registered.
		Rectangle2D bar = getBarBoundaries(i, inData);
		if (bar == null) {
			return;
		}

		// A per-point style, when present, overrides both the series style and the series paint
		// mode.
		Style _style = localStyle != null ? localStyle.getStyle() : style;

		shape.draw(i, canvas, projector, mapper, _style, 
				localStyle != null ? localStyle.getPaintStyle().getPaintMode()
						: barSeries.getPaintMode());
		Primitive drawnShape = shape.getShape();
		if (!(hotSpotMap instanceof NullHotSpotMap)) {
			hotSpotMap.mapEntity(new IndexedChartElementEntity(barSeries, metaModel, model, i), drawnShape);
		}
		// Every drawn bar is registered under the DEFAULT tag. Focused points are also registered
		// under FOCUS.
		ChartObjectsMap chartObjectsMap = barSeries.getChart().container().getChartObjectsMap();
		chartObjectsMap.mapChartObject(barSeries, SeriesPaintTags.DEFAULT, drawnShape);
		if (StyleUtils.isFocused(i, _style)) {
			chartObjectsMap.mapChartObject(barSeries, SeriesPaintTags.FOCUS, drawnShape);
		}

	}

	@Override
	public double getBarTop(int i) {
		// The bar's far end comes from EXTENT. It is mapped by yMapper for vertical bars and by
		// xMapper for every other orientation.
		Object yObj = model.getValueAt(DataColumnType.EXTENT, i);
		switch (orientation) {
			case VERTICAL:
				return yMapper.map(yObj);
			default:
				return xMapper.map(yObj);
		}
	}

	@Override
	public double getBarBottom(int i, Object inData) {
		// The bar's near end comes from VALUE, not from a zero baseline.
		Object yObj = model.getValueAt(DataColumnType.VALUE, i);
		switch (orientation) {
			case VERTICAL:
				return yMapper.map(yObj);
			default:
				return xMapper.map(yObj);
		}
	}
	
	@Override
	protected Rectangle2D getBarBoundaries(int i, Object inData) {
		Object xObj = model.getValueAt(DataColumnType.KEY, i);
		// In the horizontal case the key is placed on the y axis, so both positions are read from
		// the KEY column.
		Object yObj = model.getValueAt(DataColumnType.KEY, i);

		double b = getBarWidth(i);
		Transformation t = getBarTransformation(size, b);
		switch (orientation) {
			case VERTICAL:  // standard
				double x = xMapper.map(xObj);
				if (isBarInvisible(size, x)) {
					return null;
				}
				double y1 = getBarBottom(i, inData);
				double y2 = getBarTop(i);
				// Example: x maps to 0.5, b is 0.1, VALUE maps to 0.2 and EXTENT to 0.7. The
				// bounds become (0.45, 0.2, 0.1, 0.5). If EXTENT maps below VALUE, the height is
				// negative.
				shape.setBounds(x - b / 2, y1, b, y2 - y1);

				break;
			case HORIZONTAL:
				double y = yMapper.map(yObj);
				if (isBarInvisible(size, y)) {
					return null;
				}

				double x1 = getBarBottom(i, inData);
				double x2 = getBarTop(i);
				// Horizontal bars are laid out as vertical bounds, then passed through the bar
				// transformation and rotated by -90 degrees.
				shape.setBounds(x1, y + b / 2, b, x2 - x1);

				shape.transform(t);

				Transformation _rotate = new Transformation(Math.toRadians(-90));
				shape.transform(_rotate);

				break;
			default:
				break;
		}
		// Returns the bounding box of the shape after any transforms.
		return new Rectangle2D(shape.getShape().getBounds2D());
	}

	@Override
	public Shape2D getDefaultShape() {
		return Shapes.BAR_SHAPE.getShape();
	}
}
