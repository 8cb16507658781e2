package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Projector2D;

/**
 * The ways a radar series can be drawn: on category spokes, or polar (keys are angles).
 */
public enum RadarStrategies {
	RADAR_STRATEGY, POLAR_RADAR_STRATEGY;

	public AbstractRadarStrategy<Projector2D> getStrategy() {
		switch (this) {
		case POLAR_RADAR_STRATEGY:
			return new PolarRadarStrategy<Projector2D>();
		default:
			return new RadarStrategy<Projector2D>();
		}
	}
}
