package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

/**
 * Radar strategy for polar data: each point's key is its angle (radians), its value the radius
 * the radar mapper gives it; the polygon joins the points in their order.
 */
public class PolarRadarStrategy<ChartProjector extends Projector> extends AbstractRadarStrategy<ChartProjector> {
	private static final long serialVersionUID = 1L;

	@Override
	public Polygon2D getPolygon(ChartProjector projector, AbstractRadarMapper mapper, ChartDataModel dataModel) {
		Polygon2D polygon = new Polygon2D();
		Point2D projectedPoint = new Point2D();
		for (int i = 0; i < dataModel.getPointCount(); i++) {
			Object key = dataModel.getValueAt(DataColumnType.KEY, i), value = dataModel.getValueAt(DataColumnType.VALUE, i);
			if (key == null || value == null)
				continue;
			projector.project(mapper.map(((Number) key).doubleValue(), value), projectedPoint);
			polygon.addPoint(projectedPoint);
		}
		polygon.close();
		return polygon;
	}
}
