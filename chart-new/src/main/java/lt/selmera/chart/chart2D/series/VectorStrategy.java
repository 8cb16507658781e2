package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Projector2D;

/**
 * Draws each point of a vector series as an arrow from (key, value) to (extent, extra).
 */
public class VectorStrategy extends AbstractVectorStrategy<Projector2D> {
	private static final long serialVersionUID = 1L;
}
