/*
 * Draws a 3D line series by delegating to a line strategy held in the series style under the key
 * "strategy", which defaults to the direct line strategy. Drawing first runs the inherited draw,
 * then hands the projector, plane mapper, hot spot map and style to the strategy. The strategy's
 * tracked ranges are in mapped coordinates and are converted back to data units for min and max
 * queries. Line and series spacings live in static tables keyed by axis mapper, so every series
 * using that axis shares them.
 */
package lt.selmera.chart.chart3D.series;

import java.util.Hashtable;

import lt.selmera.chart.chart2D.engine.Bar2D;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.symbols.LegendBarSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;

public class Line3DSeries extends MarkerDecorableSeries3D<SeriesPaintTags, Projector3D> {
	private static final long serialVersionUID = 5068285439038486201L;

	protected static final Hashtable<AxisMapper, Float> lineSpacings = new Hashtable<>();
	protected static final Hashtable<AxisMapper, Float> seriesSpacings = new Hashtable<>();
	/**
	 * Plane mapper handed to the strategy on each draw; the shorter constructors create a fresh
	 * one.
	 */
	protected PlaneMapper3D mapper;

	public Line3DSeries(ArrayDataModel model, MetaDataModel meta, PlaneMapper3D mapper, AxisMapper xMapper,
			AxisMapper yMapper, AxisMapper zMapper) {
		super(model, meta, xMapper, yMapper, zMapper);
		this.style.setTag("line3D");
		this.style.setObject("strategy", Line3DStrategies.DIRECT_LINE_STRATEGY.getStrategy());
		this.mapper = mapper;
		// A foreground already set by the style is kept; only a missing one falls back to the
		// series colour.
		if (getPaintStyle().getForeground() == null)
			getPaintStyle().setForeground(getSeriesColor());
		initLegendSymbol();
	}

	public Line3DSeries(ArrayDataModel model, PlaneMapper3D mapper, AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		this(model, (MetaDataModel) null, mapper, xMapper, yMapper, zMapper);
	}

	public Line3DSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
		this(model, null, new PlaneMapper3D(), xMapper, yMapper, zMapper);
	}

	public Line3DSeries(ArrayDataModel model, MetaDataModel meta, AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		this(model, meta, new PlaneMapper3D(), xMapper, yMapper, zMapper);
	}

	@Override
	public void draw(AbstractGraphics graphics) {
		super.draw(graphics);
		AbstractLine3DStrategy strategy = (AbstractLine3DStrategy) this.style.getObject("strategy");
		HotSpotMap map = getChart().container().getHotSpotMap();
		getChart().isDraftMode();
		strategy.draw(graphics, getProjector(), this.mapper, map, this.showNullValues, this.style, this.baseValue, this);
	}

	protected void initLegendSymbol() {
		this.symbol = new LegendBarSymbol(new Bar2D(), this.style);
	}

	/**
	 * Spacing is clamped to 0..1, so 1.5 is stored as 1.0; a null axis throws because Hashtable
	 * rejects null keys.
	 */
	public static void setLineSpacing(AxisMapper axis, float spacing) {
		if (spacing > 1.0F)
			spacing = 1.0F;
		if (spacing < 0.0F)
			spacing = 0.0F;
		lineSpacings.put(axis, Float.valueOf(spacing));
	}

	public static float getLineSpacing(AxisMapper axis) {
		Float spacing = lineSpacings.get(axis);
		// Axes with no stored spacing, including after removeLineSpacing, get 0.3; series spacing
		// likewise defaults to 0.2.
		return spacing != null ? spacing.floatValue() : 0.3F;
	}

	public static float getSeriesSpacing(AxisMapper axis) {
		Float spacing = seriesSpacings.get(axis);
		return spacing != null ? spacing.floatValue() : 0.2F;
	}

	public static void setSeriesSpacing(AxisMapper axis, float spacing) {
		if (spacing > 1.0F)
			spacing = 1.0F;
		if (spacing < 0.0F)
			spacing = 0.0F;
		seriesSpacings.put(axis, Float.valueOf(spacing));
	}

	public static void removeLineSpacing(AxisMapper axis) {
		lineSpacings.remove(axis);
	}

	public static void removeSeriesSpacing(AxisMapper axis) {
		seriesSpacings.remove(axis);
	}

	@Override
	public MarkerConstraints[] getMarkerConstraints() {
		return null;
	}

	public void setStrategy(Line3DStrategies strategy) {
		// Replacing the stored object changes what later draw calls and min/max queries use.
		this.style.setObject("strategy", strategy.getStrategy());
	}

	public AbstractLine3DStrategy getStrategy() {
		return (AbstractLine3DStrategy) this.style.getObject("strategy");
	}

	@Override
	public Object getMaxValue(DataColumnType type) {
		// A missing range or bound yields null; otherwise the matching axis mapper maps the value
		// back to data units. Types other than KEY, VALUE and EXTENT fall out of the switch and
		// throw.
		MinMaxValues values = getStrategy().getMinMaxValues().get(type);
		if (values == null)
			return null;
		Object maxValue = values.getMax();
		if (maxValue == null)
			return null;
		double value = ((Number) maxValue).doubleValue();
		switch (type) {
		case KEY:
			return xMapper.mapBack(value);
		case VALUE:
			return yMapper.mapBack(value);
		case EXTENT:
			return zMapper.mapBack(value);
		}
		throw new IllegalArgumentException("The value type must be KEY, VALUE or EXTENT.");
	}

	@Override
	public Object getMinValue(DataColumnType type) {
		MinMaxValues values = getStrategy().getMinMaxValues().get(type);
		if (values == null)
			return null;
		Object minValue = values.getMin();
		if (minValue == null)
			return null;
		double value = ((Number) minValue).doubleValue();
		switch (type) {
		case KEY:
			return xMapper.mapBack(value);
		case VALUE:
			return yMapper.mapBack(value);
		case EXTENT:
			return zMapper.mapBack(value);
		}
		throw new IllegalArgumentException("The value type must be KEY, VALUE or EXTENT.");
	}
}
