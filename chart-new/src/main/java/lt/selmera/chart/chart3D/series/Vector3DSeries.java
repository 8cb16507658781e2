package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.symbols.Legend3DVectorSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;

/**
 * A 3D vector series: each point is a vector from (KEY, VALUE, EXTENT) to (EXTRA, EXTRA2, EXTRA3),
 * drawn by the vector strategy set as its style's "strategy" (a Vector3DStrategy unless set).
 */
public class Vector3DSeries extends MarkerDecorableSeries3D<SeriesPaintTags, Projector3D> {
	private static final long serialVersionUID = 1L;

	protected PlaneMapper3D mapper = new PlaneMapper3D();

	public Vector3DSeries(ArrayDataModel model, MetaDataModel meta, AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		super(model, meta, xMapper, yMapper, zMapper);
		this.style.setTag("vector3D");
		this.style.setObject("strategy", new Vector3DStrategy<Projector3D>());
		if (getPaintStyle().getBackground() == null)
			getPaintStyle().setBackground(getSeriesColor());
		this.symbol = new Legend3DVectorSymbol(this.style);
	}

	public void setStrategy(AbstractVector3DStrategy<Projector3D> strategy) {
		style.setObject("strategy", strategy);
	}

	@SuppressWarnings("unchecked")
	public AbstractVector3DStrategy<Projector3D> getStrategy() {
		return (AbstractVector3DStrategy<Projector3D>) style.getObject("strategy");
	}

	@Override
	public void draw(AbstractGraphics graphics) {
		super.draw(graphics);
		AbstractVector3DStrategy<Projector3D> strategy = getStrategy();
		if (strategy != null)
			strategy.draw(graphics, getProjector(), mapper, getChart().container().getHotSpotMap(),
					!getChart().isDraftMode(), style, baseValue, this);
	}

	@Override
	public MarkerConstraints[] getMarkerConstraints() {
		return null;
	}

	/**
	 * The range the last draw recorded for the KEY, VALUE or EXTENT axis, over both ends of the
	 * vectors; null before that or for another column.
	 */
	private Object extreme(DataColumnType type, boolean max) {
		MinMaxValues values = getStrategy().getMinMaxValues().get(type);
		Object v = values == null ? null : max ? values.getMax() : values.getMin();
		if (v == null)
			return null;
		AxisMapper m = type == DataColumnType.KEY ? xMapper : type == DataColumnType.VALUE ? yMapper : zMapper;
		return m.mapBack(((Number) v).doubleValue());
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
