/*
 * Plots an array data model straight onto a 2D chart by handing the drawing to a line strategy
 * kept in the series style under the key "strategy". Every constructor funnels into the
 * five-argument one, with PlaneMapper2D filled in when no plane mapper is given. Min and max
 * queries merge the strategy's own extremes with the series' extremes.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.legend.symbols.LegendLineSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperInverter;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;

/**
 * LineSeries directly paints data on a chart, without the need of dataCollector
 */

public class LineSeries extends AbstractLineSeries<Projector2D>
{

	private static final long serialVersionUID = -3465963519814183986L;

	private boolean cachingEnabled = false;

	protected PlaneMapper mapper;
	protected ArrayDataModel model;

	/**
	 * Constructs LineSeries with specified model, mapper and axis mappers
	 * 
	 * @param model
	 * @param mapper
	 * @param xMapper
	 * @param yMapper
	 */
	public LineSeries(ArrayDataModel model, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper)
	{
		this(model, null, mapper, xMapper, yMapper);
	}

	/**
	 * Constructs LineSeries with specified model and axis mappers
	 * 
	 * @param model
	 * @param xMapper
	 * @param yMapper
	 */
	public LineSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper)
	{
		this(model, null, new PlaneMapper2D(), xMapper, yMapper);
	}

	public LineSeries(ArrayDataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper)
	{
		this(model, metaModel, new PlaneMapper2D(), xMapper, yMapper);
	}

	public LineSeries(ArrayDataModel model, MetaDataModel metaModel, PlaneMapper mapper,
			AxisMapper xMapper, AxisMapper yMapper)
	{
		super(model, metaModel, xMapper, yMapper);

		style.setTag("line2D");

		style.setObject("strategy", LineStrategies.DIRECT_LINE_STRATEGY.getStrategy());

		this.model = model;
		this.mapper = mapper;

		// Clears the foreground of the "label" element; the series foreground falls back to the
		// series colour only when none was set.
		style.setForeground("label", null);

		if (style.getForeground() == null) {
			style.setForeground(getSeriesColor());
		}

		// initBaseValue reads yMapper, which this constructor does not assign itself, so it must
		// follow the superclass call.
		initLegendSymbol();
		initBaseValue();
	}

	protected void initLegendSymbol()
	{
		symbol = new LegendLineSymbol(style);
	}

	/**
	 * Picks the base value that draw hands to the strategy: inverters are peeled off to reach the
	 * wrapped mapper, a MathAxisMapper gives 0 directly, and any other mapper turns mapped value 0
	 * back into a data value with mapBack.
	 */
	private void initBaseValue()
	{
		AxisMapper ya = yMapper;

		// unwind inverter mappers
		if (ya instanceof AxisMapperInverter) {
			while (ya instanceof AxisMapperInverter) {
				ya = ((AxisMapperInverter) ya).getMapper();
			}
		}

		if (ya instanceof MathAxisMapper) {
			baseValue = 0;
		} else {
			baseValue = ya.mapBack(0);
		}
	}

	@Override
	public void draw(AbstractGraphics g)
	{
		super.draw(g);

		// The strategy is read back from style on each draw, so a setStrategy call takes effect on
		// the next draw; the legend symbol is kept in step with the strategy's connected flag.
		AbstractLineStrategy<Projector2D> strategy = (AbstractLineStrategy<Projector2D>) style.getObject("strategy");

		if (symbol instanceof LegendLineSymbol) {
			((LegendLineSymbol) symbol).setConnected(strategy.isConnected);
		}

		HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();

		strategy.draw(g, getProjector(), mapper, hotSpotMap, showNullValues, style, baseValue, this);
	}

	/**
	 * A missing key or value is replaced by calculateNullValue. Each coordinate then goes through
	 * its axis mapper, and the pair goes through the plane mapper, which writes into a fresh
	 * Point2D.
	 */
	@Override
	protected GeneralPoint getPointForConstraint(ArrayDataModel model, int constrValueIndex)
	{
		Object constrKey = model.getValueAt(DataColumnType.KEY, constrValueIndex);
		Object constrValue = model.getValueAt(DataColumnType.VALUE, constrValueIndex);

		double sx = xMapper.map((constrKey == null) ? calculateNullValue(this, constrValueIndex) : constrKey);
		double sy = yMapper.map((constrValue == null) ? calculateNullValue(this, constrValueIndex) : constrValue);

		Point2D gp = new Point2D();

		mapper.map(sx, sy, gp);
		
		return gp;
	}

	public void setStrategy(LineStrategies strategy)
	{
		this.style.setObject("strategy", strategy.getStrategy());
	}

	public AbstractLineStrategy<Projector2D> getStrategy()
	{
		return (AbstractLineStrategy<Projector2D>) style.getObject("strategy");
	}

	public void setCachingEnabled(boolean cachingEnabled)
	{
		this.cachingEnabled = cachingEnabled;
	}

	@Override
	public boolean isCachingEnabled()
	{
		return cachingEnabled;
	}

	/**
	 * The strategy's max takes precedence: when it has one for this column it is compared with the
	 * series' own max and the larger is mapped, so strategy 8 and series 12 give 12. Without a
	 * strategy max the superclass answer is used.
	 */
	@Override
	public Object getMaxValue(DataColumnType dcg)
	{
		MinMaxValues lmm = minMaxValues.get(dcg);
		MinMaxValues smm = getStrategy().getMinMaxValues().get(dcg);

		double max;

		if (smm != null && smm.getMax() != null) {
			Object v = smm.getMax();
			if (v != null) {

				max = ((Number) v).doubleValue();

				if (lmm != null && lmm.getMax() != null) {
					max = Math.max(max, ((Number) lmm.getMax()).doubleValue());
				}
				return mapMinMaxValue(dcg, max);
			} else {
				return mapMinMaxValue(dcg, v);
			}
		} else {
			return super.getMaxValue(dcg);
		}
	}

	/**
	 * Same as getMaxValue but keeps the smaller value, so strategy -3 and series 2 give -3.
	 */
	@Override
	public Object getMinValue(DataColumnType dcg)
	{
		MinMaxValues lmm = minMaxValues.get(dcg);
		MinMaxValues smm = getStrategy().getMinMaxValues().get(dcg);

		double min;

		if (smm != null && smm.getMin() != null) {
			Object v = smm.getMin();

			if (v != null) {
				min = ((Number) v).doubleValue();

				if (lmm != null && lmm.getMin() != null) {
					min = Math.min(min, ((Number) lmm.getMin()).doubleValue());
				}
				return mapMinMaxValue(dcg, min);
			} else {
				return mapMinMaxValue(dcg, v);
			}
		} else {
			return super.getMinValue(dcg);
		}
	}
}
