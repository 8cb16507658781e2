/*
 * Maps each way of drawing a 3D line series to a strategy object, creating a new instance on every
 * getStrategy call.
 */
package lt.selmera.chart.chart3D.series;

/**
 * The ways a 3D line series can be drawn.
 */
public enum Line3DStrategies {
	DIRECT_LINE_STRATEGY, SCATTER_STRATEGY, SPLINE_STRATEGY, STEPPED_LINE_STRATEGY, NATURAL_CUBIC_SPLINE_STRATEGY,
	NULL_SPLINE_STRATEGY;

	public AbstractLine3DStrategy getStrategy() {
		switch (this) {
		case SCATTER_STRATEGY:
			return new Scatter3DStrategy();
		case SPLINE_STRATEGY:
			return new Spline3DStrategy();
		case STEPPED_LINE_STRATEGY:
			return new SteppedLine3DStrategy();
		case NATURAL_CUBIC_SPLINE_STRATEGY:
			return new NaturalCubicSpline3DStrategy();
		case NULL_SPLINE_STRATEGY:
			return new NullSpline3DStrategy();
		// DIRECT_LINE_STRATEGY has no case of its own and lands here, getting a plain
		// Line3DStrategy.
		default:
			return new Line3DStrategy();
		}
	}
}
