package lt.selmera.chart;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartSeries;
import lt.selmera.chart.engine.StyleEditorEntity;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.enums.PaintMode;

/**
 * A bar series as its bar strategies see it (2D and 3D).
 */
public interface AbstractBarSeries<ChartProjector extends Projector> extends ChartSeries, StyleEditorEntity {

	Chart<? extends Projector> getChart();

	DataModel getDataModel();

	MetaDataModel getMetaDataModel();

	PaintStyle<?> getPaintStyle();

	/**
	 * How the bars are filled, as the series' paint style says.
	 */
	default PaintMode getPaintMode() {
		return getPaintStyle().getPaintMode();
	}

	AxisMapper getXMapper();

	AxisMapper getYMapper();

	AxisMapper getZMapper();

	/**
	 * Mapper of the axis the bars are grouped on.
	 */
	AxisMapper getGroupKey();

	/**
	 * Places this series among seriesCount bar series side by side.
	 */
	void layout(int seriesCount, int seriesIndex);
}
