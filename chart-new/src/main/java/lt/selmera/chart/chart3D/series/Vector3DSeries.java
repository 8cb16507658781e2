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

/**
 * A 3D vector series: each point is a vector drawn by the vector strategy set as its style's
 * "strategy".
 */
public class Vector3DSeries extends MarkerDecorableSeries3D<SeriesPaintTags, Projector3D> {
	private static final long serialVersionUID = 1L;

	protected PlaneMapper3D mapper = new PlaneMapper3D();

	public Vector3DSeries(ArrayDataModel model, MetaDataModel meta, AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		super(model, meta, xMapper, yMapper, zMapper);
		this.style.setTag("vector3D");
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

	@Override
	public Object getMaxValue(DataColumnType type) {
		return null;
	}

	@Override
	public Object getMinValue(DataColumnType type) {
		return null;
	}
}
