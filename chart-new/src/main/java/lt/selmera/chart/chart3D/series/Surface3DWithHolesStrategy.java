package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.engine.Projector;

/**
 * A surface whose missing points leave holes; it gets no side walls.
 */
public class Surface3DWithHolesStrategy<ChartProjector extends Projector> extends DefaultSurface3DStrategy<ChartProjector> {
	private static final long serialVersionUID = 1L;
}
