/*
 * Builds the outline polygon for a radar series. For each mapper axis that has a matching data
 * point, it maps that point's KEY value onto the axis, projects the result into screen space and
 * appends it as a vertex, then closes the shape. getModel returns null, so this strategy supplies
 * no data model of its own.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

/**
 * Simple radar strategy.
 * 
 *
 * @param <ChartProjector> the projector type
 */
public class RadarStrategy<ChartProjector extends Projector> extends AbstractRadarStrategy<ChartProjector> {
	private static final long serialVersionUID = -4741050605064736043L;

	@Override
	public ArrayDataModel getModel() {
		return null;
	}

	@Override
	public Polygon2D getPolygon(ChartProjector projector, AbstractRadarMapper mapper, ChartDataModel dataModel) {
		Polygon2D polygon = new Polygon2D();
		Point2D projectedPoint = new Point2D();
		for (int i = 0; i < mapper.getAxisCount(); i++) {
			// Axes beyond the model's point count are skipped. With 6 axes and 4 points, the
			// polygon gets only 4 vertices and is closed after the fourth.
			if (i < dataModel.getPointCount()) {
				Object key = dataModel.getValueAt(DataColumnType.KEY, i);
				GeneralPoint logicPoint = mapper.mapAxis(i, key);

				projector.project(logicPoint, projectedPoint);
				polygon.addPoint(projectedPoint);
			}
		}

		polygon.close();
		return polygon;
	}
}
