/*
 * Draws a data model as bars on a 2D plane, with the drawing itself done by an exchangeable
 * strategy object. The constructor puts a default bar shape and a BarStrategy into the style. It
 * takes the orientation from whichever axis mapper is countable, then derives a base value on the
 * value axis. The style is shared state: "orientation", "primitive" and "strategy" are read back
 * by draw, the legend symbols, the constraint point and the min/max lookups, so later setter calls
 * change all of them. layout places the series among its sibling bar series, and the static
 * helpers read or write spacing on an axis mapper.
 */
package lt.selmera.chart.chart2D.series;

import java.util.Date;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.legend.IndexedEntityLegendSymbolFactory;
import lt.selmera.chart.legend.symbols.LegendBarSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class BarSeries extends
		MarkerDecorableSeries<SeriesPaintTags, Projector2D> implements
		AbstractBarSeries<Projector2D> {

	private static final long serialVersionUID = 6226789009693653878L;

	protected ArrayDataModel model;
	protected PlaneMapper mapper;

	/**
	 * The number of bar series sharing a category and this series' slot among them, both handed to
	 * the strategy on each draw; the defaults describe a lone series.
	 */
	protected int seriesCount = 1;
	protected int seriesIndex = 0;

	protected double barWidth = 0;

	/**
	 * Replaced with a fresh list on every draw and passed to the strategy along with the series.
	 */
	@Deprecated
	transient IndexedClipList clipList;

	/**
	 * Built by initLegendSymbol; createLegendSymbol depends on it being set first.
	 */
	private IndexedEntityLegendSymbolFactory symbolFactory;

	public BarSeries(ArrayDataModel model, MetaDataModel metaDataModel,
			AxisMapper xMapper, AxisMapper yMapper) {
		this(model, metaDataModel, xMapper, yMapper, new PlaneMapper2D());
	}

	/**
	 * Unlike the four-argument constructor with a plane mapper, this one passes a null metadata
	 * model up to the superclass.
	 */
	public BarSeries(ArrayDataModel model, AxisMapper xMapper,
			AxisMapper yMapper) {
		this(model, null, xMapper, yMapper, new PlaneMapper2D());
	}

	public BarSeries(ArrayDataModel model, AxisMapper xMapper,
			AxisMapper yMapper, PlaneMapper mapper) {
		this(model, new MetaDataModel(), xMapper, yMapper, mapper);
	}

	public BarSeries(ArrayDataModel model, MetaDataModel metaDataModel,
			AxisMapper xMapper, AxisMapper yAxis, PlaneMapper mapper) {

		super(model, metaDataModel, xMapper, yAxis);

		// setting default values
		style.setTag("bar2D");
		style.setObject("primitive", Shapes.BAR_SHAPE.getShape());
		style.setObject("strategy", new BarStrategy());
		this.model = model;
		this.mapper = mapper;
		
		this.xMapper = xMapper;
		this.yMapper = yAxis;
		
		// A countable x axis makes the bars vertical, and otherwise a countable y axis makes them
		// horizontal; if neither is countable, whatever orientation the style already holds is
		// kept.
		if (xMapper instanceof CountableAxisMapper)
			setOrientation(Orientation.VERTICAL);
		else if (yMapper instanceof CountableAxisMapper)
			setOrientation(Orientation.HORIZONTAL);
		if (style.getBackground() == null)
			style.setBackground(getSeriesColor());
		
		// initBaseValue must run after the orientation is settled, because it chooses the value
		// axis by orientation.
		initLegendSymbol();
		initBaseValue();
	}
	
	/**
	 * A model change only schedules a repaint, since bar geometry is recomputed by the strategy on
	 * each draw.
	 */
	@Override
	protected void handleDataModelChangeEvent(DataModelChangeEvent event) {
		repaint();
	}
 
	public LegendSymbol createLegendSymbol(int id) {
		return symbolFactory.createLegendSymbol(id);
	}

	protected void initLegendSymbol() {
		symbol = new LegendBarSymbol(((Shape2D) style.getObject("primitive")) , style);
		// Each indexed symbol reads "primitive" when it is created, so symbols made after
		// setPrimitive or setStrategy use the new shape.
		symbolFactory = new IndexedEntityLegendSymbolFactory() {
			@Override
			public LegendSymbol createLegendSymbol(int id) {
				return new LegendBarSymbol(StyleUtils.getIntegerString(id),(Shape2D) style
						.getObject("primitive"), style);
			}
		};
	}

	@Override
	public void draw(AbstractGraphics g) {
		super.draw(g);
		
		((LegendBarSymbol) symbol).setShape((Shape2D) style.getObject("primitive"));
		
		HotSpotMap map = getChart().container().getHotSpotMap();
		
		clipList = new IndexedClipList();

		// This local picks the category axis, x for vertical and y otherwise, which supplies the
		// spacing values; the strategy still receives the plane mapper field.
		AxisMapper mapper = null;
		Orientation orientation = (Orientation) style
				.getProperty("orientation");
		switch (orientation) {
		case VERTICAL:
			mapper = this.xMapper;
			break;
		default:
			mapper = yMapper;
			break;
		}

		AbstractBarStrategy strategy = (AbstractBarStrategy) style
				.getObject("strategy");
		// KEY colour values are mapped along the x axis and every other value type along the y
		// axis.
		if (colorMapper != null)
			switch (colorMapper.getValueType()) {
			case KEY:
				colorMapper.setMapper(this.xMapper);
				break;
			default:
				colorMapper.setMapper(yMapper);
				break;
			}

		float barSpacing;
		// With one data point and no other bar series, spacing is 0 so the single bar fills its
		// category; for example two points, or a second BarSeries in the chart, fall back to the
		// mapper's bar spacing.
		if (model.getPointCount() == 1 && !hasMoreBarSeries())
			barSpacing = 0;
		else
			barSpacing = mapper.getBarSpacing();
		
		float seriesSpacing = mapper.getSeriesSpacing();
		
		strategy.draw(g, getProjector(), this.mapper, map, showNullValues,
				style,
				seriesCount, seriesIndex,
				baseValue,
				barSpacing, seriesSpacing,
				this,clipList,
				colorMapper);
	}
	
	/**
	 * Counts every BarSeries in the chart including this one, so it is true only when there are at
	 * least two; a chart that is not a MultiSeriesChartBase counts as having just this one.
	 */
	private boolean hasMoreBarSeries() {
		if (getChart() instanceof MultiSeriesChartBase) {
			ChartObject[] objects = ((MultiSeriesChartBase) getChart()).getObjects();
			int barCount = 0;
			for (ChartObject obj : objects)
				if (obj instanceof BarSeries)
					barCount++;
			return barCount > 1;
		}
		return false;
	}

	public void layout(int seriesCount, int seriesIndex) {
		this.seriesCount = seriesCount;
		this.seriesIndex = seriesIndex;
	}

	@Override
	public void dispose() {
		mapper = null;
		super.dispose();
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Clamps the spacing into 0..1 before storing it, so 1.5 becomes 1 and -0.2 becomes 0; series
	 * spacing is stored without clamping.
	 */
	public static void setBarSpacing(AxisMapper mapper, float barSpacing) {
		if (barSpacing > 1f)
			barSpacing = 1f;
		if (barSpacing < 0f)
			barSpacing = 0;
		mapper.setBarSpacing(barSpacing);
	}

	public static float getBarSpacing(AxisMapper mapper) {
		return mapper.getBarSpacing();
	}

	public static float getSeriesSpacing(AxisMapper mapper) {
		return mapper.getSeriesSpacing();
	}

	public static void setSeriesSpacing(AxisMapper mapper, float seriesSpacing) {
		mapper.setSeriesSpacing(seriesSpacing);
	}

	/**
	 * These restore the mapper's own default spacing instead of storing a value.
	 */
	public static void removeBarSpacing(AxisMapper mapper) {
		mapper.setDefaultBarSpacing();
	}

	public static void removeSeriesSpacing(AxisMapper mapper) {
		mapper.setDefaultSeriesSpacing();
	}

	@Override
	protected GeneralPoint getPointForConstraint(ArrayDataModel model,
			int index) {

		// The strategy supplies the bar's rectangle for this index, measured from the current base
		// value; a null rectangle passes through as no point.
		Rectangle2D boundaries = getStrategy().getBarBoundaries(index,
				baseValue);

		if (boundaries == null)
			return null;

		Point2D p = null;
		// Vertical bars use the middle of the edge at y + height and horizontal bars the middle of
		// the edge at x + width; for example x=10, y=20, w=8, h=30 gives (14, 50) when vertical
		// and (18, 35) when horizontal.
		if (getOrientation().equals(Orientation.VERTICAL))
			p = new Point2D(boundaries.x + boundaries.width / 2,
					boundaries.y + boundaries.height);
		else
			p = new Point2D(boundaries.x + boundaries.width, boundaries.y
					+ boundaries.height / 2);

		return p;
	}

	public Orientation getOrientation() {
		return (Orientation) style.getProperty("orientation");
	}

	/**
	 * Changing orientation swaps the value axis, so the base value is derived again and any value
	 * set by setBaseValue is replaced.
	 */
	public void setOrientation(Orientation orientation) {
		style.setProperty("orientation", orientation);
		initBaseValue();
	}

	/**
	 * Installs a new strategy instance and overwrites the primitive with that strategy's default
	 * shape, so a custom primitive must be set again afterwards.
	 */
	public void setStrategy(BarStrategies strategy) {
		style.setObject("strategy", strategy.getStrategy());
		style.setObject("primitive", strategy.getStrategy().getDefaultShape());
	}

	public AbstractBarStrategy getStrategy() {
		return (AbstractBarStrategy) style.getObject("strategy");
	}

	public void setPrimitive(Shapes shape) {
		style.setObject("primitive", shape.getShape());
	}

	/**
	 * The value axis is y for vertical bars and x otherwise; a MathAxisMapper starts from 0, and
	 * any other mapper starts from the data value it maps back from 0.
	 */
	private void initBaseValue() {
		final Orientation orientation = getOrientation();
		final AxisMapper mapper;
		switch (orientation) {
		case VERTICAL:
			mapper = yMapper;
			break;
		default:
			mapper = xMapper;
			break;
		}

		if (mapper instanceof MathAxisMapper) {
			baseValue = 0d;
		} else {
			baseValue = mapper.mapBack(0);
		}

	}

	/**
	 * Returns the category axis mapper, the same axis draw takes spacing from.
	 */
	public AxisMapper getGroupKey() {
		if (getOrientation() == Orientation.VERTICAL)
			return xMapper;
		else
			return yMapper;
	}

	/**
	 * Checks the value against the value-axis mapper type before storing it: null is always
	 * rejected, number axes need a finite Number, date axes need a Date, and any other mapper
	 * accepts the value unchecked.
	 */
	@Override
	public void setBaseValue(Object _baseValue) {
		final Orientation orientation = getOrientation();
		final AxisMapper mapper;
		switch (orientation) {
		case VERTICAL:
			mapper = yMapper;
			break;
		default:
			mapper = xMapper;
			break;
		}
		if (_baseValue == null)
			throw new IllegalArgumentException("Base value can't be null.");
		if (mapper instanceof MathAxisMapper) {
			if (!(_baseValue instanceof Number))
				throw new IllegalArgumentException(
						"Incorrect base value for the mapper");
			// Exactly ±Double.MAX_VALUE is rejected along with infinities and NaN, while 1e308
			// passes.
			if (Double.isInfinite(((Number) _baseValue).doubleValue())
					|| Double.isNaN(((Number) _baseValue).doubleValue())
					|| Math.abs(((Number) _baseValue).doubleValue()) == Double.MAX_VALUE)
				throw new IllegalArgumentException(
						"Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");

			this.baseValue = _baseValue;
		} else if (mapper instanceof DateListAxisMapper
				|| mapper instanceof DateAxisMapper) {
			if (!(_baseValue instanceof Date))
				throw new IllegalArgumentException(
						"Incorrect base value for the mapper");

			this.baseValue = _baseValue;
		} else if (mapper instanceof LogAxisMapper) {
			if (!(_baseValue instanceof Number))
				throw new IllegalArgumentException(
						"Incorrect base value for the mapper");
			// Log axes also reject zero and negatives, so 0 or -5 throw, although they get the
			// same message as the finite-number check.
			if (Double.isInfinite(((Number) _baseValue).doubleValue())
					|| Double.isNaN(((Number) _baseValue).doubleValue())
					|| Math.abs(((Number) _baseValue).doubleValue()) == Double.MAX_VALUE
					|| ((Number) _baseValue).doubleValue() <= 0)
				throw new IllegalArgumentException(
						"Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");

			this.baseValue = _baseValue;
		} else {
			this.baseValue = _baseValue;
		}

	}
	

	/**
	 * When the strategy reports a maximum for this column type, the result is the larger of that
	 * and the series' own maximum, then mapped by mapMinMaxValue; for example 120 against 100
	 * yields 120. Without a strategy maximum, the superclass result is used.
	 */
	@Override
	public Object getMaxValue(DataColumnType valueType) {
		final MinMaxValues minMax = minMaxValues.get(valueType);
		final MinMaxValues strategyMinMax = getStrategy().getMinMaxValues().get(valueType);
		if (strategyMinMax == null || strategyMinMax.getMax() == null)
			return super.getMaxValue(valueType);
		Number max = (Number) strategyMinMax.getMax();
		if (max != null) {
			double value = max.doubleValue();
			if (minMax != null && minMax.getMax() != null)
				value = Math.max(value, ((Number) minMax.getMax()).doubleValue());
			return mapMinMaxValue(valueType, value);
		} else
			return mapMinMaxValue(valueType, max);
	}

	/**
	 * Mirrors getMaxValue with the smaller value: a strategy minimum of -5 against an own minimum
	 * of 0 yields -5.
	 */
	@Override
	public Object getMinValue(DataColumnType valueType) {
		final MinMaxValues minMax = minMaxValues.get(valueType);
		final MinMaxValues strategyMinMax = getStrategy().getMinMaxValues().get(valueType);
		if (strategyMinMax == null || strategyMinMax.getMin() == null)
			return super.getMinValue(valueType);
		Number min = (Number) strategyMinMax.getMin();
		if (min != null) {
			double value = min.doubleValue();
			if (minMax != null && minMax.getMin() != null)
				value = Math.min(value, ((Number) minMax.getMin()).doubleValue());
			return mapMinMaxValue(valueType, value);
		} else
			return mapMinMaxValue(valueType, min);
	}

}
