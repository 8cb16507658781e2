package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Projector2D;

/**
 * The ways a line series can be drawn; getStrategy gives a new strategy of the kind.
 */
public enum LineStrategies {
	DIRECT_LINE_STRATEGY, SCATTER_STRATEGY, SPLINE_STRATEGY, STEPPED_LINE_STRATEGY, PERCENTAGE_AREA_LINE_STRATEGY,
	NULL_SPLINE_STRATEGY;

	public AbstractLineStrategy<Projector2D> getStrategy() {
		switch (this) {
		case SCATTER_STRATEGY:
			return new ScatterStrategy<Projector2D>();
		case SPLINE_STRATEGY:
			return new SplineStrategy<Projector2D>();
		case STEPPED_LINE_STRATEGY:
			return new SteppedLineStrategy<Projector2D>();
		case PERCENTAGE_AREA_LINE_STRATEGY:
			return new PercentageAreaLineStrategy<Projector2D>();
		case NULL_SPLINE_STRATEGY:
			return new NullSplineStrategy<Projector2D>();
		default:
			return new LineStrategy<Projector2D>();
		}
	}
}
