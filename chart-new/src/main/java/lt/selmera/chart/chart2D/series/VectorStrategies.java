package lt.selmera.chart.chart2D.series;

/**
 * The ways a vector series can be drawn.
 */
public enum VectorStrategies {
	VECTOR_STRATEGY;

	public VectorStrategy getStrategy() {
		return new VectorStrategy();
	}
}
