package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.Projector;

/**
 * Radar strategy for polar data: the keys are angles, the values radii.
 */
public class PolarRadarStrategy<ChartProjector extends Projector> extends RadarStrategy<ChartProjector> {
	private static final long serialVersionUID = 1L;
}
