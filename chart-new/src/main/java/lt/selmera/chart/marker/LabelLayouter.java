package lt.selmera.chart.marker;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.MarkerConstraints;

/**
 * Moves the labels of markers (given per series) so they fit the chart.
 */
public interface LabelLayouter {
	void layout(Chart chart, MarkerConstraints[][] constraints);
}
