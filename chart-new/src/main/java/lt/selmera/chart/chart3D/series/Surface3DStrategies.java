package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.engine.Projector;

/**
 * The ways a 3D surface can be drawn: whole, or with holes where points are missing.
 */
public enum Surface3DStrategies {
	DEFAULT_SURFACE, SURFACE_WITH_HOLES;

	public AbstractSurface3DStrategy getStrategy() {
		switch (this) {
		case SURFACE_WITH_HOLES:
			return new Surface3DWithHolesStrategy<Projector>();
		default:
			return new DefaultSurface3DStrategy<Projector>();
		}
	}
}
