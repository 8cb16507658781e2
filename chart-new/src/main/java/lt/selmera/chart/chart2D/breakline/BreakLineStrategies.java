package lt.selmera.chart.chart2D.breakline;

/**
 * The shapes an axis break line can have.
 */
public enum BreakLineStrategies {
	SIMPLE, SINUSOID, JAGGED;

	public BreakLineStrategy getStrategy() {
		switch (this) {
		case SINUSOID:
			return new SinusoidBreakLineStrategy();
		case JAGGED:
			return new JaggedBreakLineStrategy();
		default:
			return new SimpleBreakLineStrategy();
		}
	}
}
