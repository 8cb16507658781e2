package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;

/**
 * A series drawn as a line (or area, spline, scatter) through its points by a line strategy.
 */
public abstract class AbstractLineSeries<ChartProjector extends Projector> extends
		MarkerDecorableSeries<SeriesPaintTags, ChartProjector> {

	private static final long serialVersionUID = 1L;

	public AbstractLineSeries(ArrayDataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper) {
		super(model, metaModel, xMapper, yMapper);
	}

	/**
	 * Whether strategies may keep the projected line between draws.
	 */
	public boolean isCachingEnabled() {
		return false;
	}
}
