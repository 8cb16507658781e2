/*
 * Builds a 3D bar series whose drawing is handed to a strategy kept in the style under "strategy".
 * The constructor installs a Bar3DStrategy and a plane mapper. draw copies the stored width and
 * depth into that strategy, then has it draw the series once and each point's box by index. The
 * internal setters must run before draw for their values to apply, and min and max per column are
 * found in axis-mapped space.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.AbstractBarSeries;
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

/**
 * A 3D bar series: one box per point (key on X, value on Y, extent on Z). Chart3D sets the bar
 * width and depth from the category axes.
 */
public class Bar3DSeries extends MarkerDecorableSeries3D<SeriesPaintTags, Projector3D> implements
		AbstractBarSeries<Projector3D> {
	private static final long serialVersionUID = 1L;

	protected PlaneMapper3D mapper;
	private double barWidth = 0.05;
	private double barDepth = 0.05;

	public Bar3DSeries(ArrayDataModel model, MetaDataModel meta, AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		super(model, meta, xMapper, yMapper, zMapper);
		this.style.setTag("bar3D");
		// getStrategy and setStrategy read and write this same style slot, so replacing it changes
		// the drawing for every later draw.
		this.style.setObject("strategy", new Bar3DStrategy<Projector3D>());
		this.mapper = new PlaneMapper3D();
		// An existing background is kept; only a missing one falls back to the series colour.
		if (getPaintStyle().getBackground() == null)
			getPaintStyle().setBackground(getSeriesColor());
		this.symbol = new LegendBarSymbol(new Bar2D(), this.style);
	}

	public Bar3DSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
		this(model, null, xMapper, yMapper, zMapper);
	}

	public static float getBarSpacing(AxisMapper axisMapper) {
		return axisMapper.getBarSpacing();
	}

	public static float getSeriesSpacing(AxisMapper axisMapper) {
		return axisMapper.getSeriesSpacing();
	}

	public void setBarWidthInternal(double barWidth) {
		this.barWidth = barWidth;
	}

	public void setBarDepthInternal(double barDepth) {
		this.barDepth = barDepth;
	}

	@SuppressWarnings("unchecked")
	public AbstractBar3DStrategy<Projector3D> getStrategy() {
		return (AbstractBar3DStrategy<Projector3D>) style.getObject("strategy");
	}

	public void setStrategy(AbstractBar3DStrategy<Projector3D> strategy) {
		style.setObject("strategy", strategy);
	}

	public AxisMapper getGroupKey() {
		return xMapper;
	}

	/**
	 * Does nothing; bar placement comes from the width and depth values and the axis mappers.
	 */
	public void layout(int seriesCount, int seriesIndex) {
	}

	@Override
	public void draw(AbstractGraphics graphics) {
		super.draw(graphics);
		AbstractBar3DStrategy<Projector3D> strategy = getStrategy();
		// Only a Bar3DStrategy receives the width and depth, and they are copied again on each
		// draw; another strategy keeps its own values.
		if (strategy instanceof Bar3DStrategy) {
			((Bar3DStrategy<Projector3D>) strategy).setBarWidth(barWidth);
			((Bar3DStrategy<Projector3D>) strategy).setBarDepth(barDepth);
		}
		HotSpotMap map = getChart().container().getHotSpotMap();
		strategy.draw(graphics, getProjector(), mapper, map, !getChart().isDraftMode(), style, 1, 0, baseValue,
				xMapper.getBarSpacing(), xMapper.getSeriesSpacing(), this, null, colorMapper);
		ArrayDataModel data = getDataModel().castToArray();
		// Each point is drawn with antialiasing on, even in draft mode where the series-level call
		// above turns it off.
		for (int i = 0; i < data.getPointCount(); i++)
			strategy.drawPrimitive(graphics, i, getProjector(), map, true, baseValue, this);
	}

	@Override
	public MarkerConstraints[] getMarkerConstraints() {
		return null;
	}

	private Object extreme(DataColumnType type, boolean max) {
		ArrayDataModel data = getDataModel().castToArray();
		MinMaxValues mm = new MinMaxValues();
		// KEY uses the x mapper, VALUE the y mapper, and any other column the z mapper; null cells
		// are skipped.
		AxisMapper m = type == DataColumnType.KEY ? xMapper : type == DataColumnType.VALUE ? yMapper : zMapper;
		for (int i = 0; i < data.getPointCount(); i++) {
			Object v = data.getValueAt(type, i);
			if (v != null)
				mm.setMinMax(m.map(v));
		}
		Object r = max ? mm.getMax() : mm.getMin();
		// Extremes are held as mapped doubles and converted back, so the result is a data value; a
		// null extreme gives null.
		return r == null ? null : m.mapBack(((Number) r).doubleValue());
	}

	@Override
	public Object getMaxValue(DataColumnType type) {
		return extreme(type, true);
	}

	@Override
	public Object getMinValue(DataColumnType type) {
		return extreme(type, false);
	}
}
