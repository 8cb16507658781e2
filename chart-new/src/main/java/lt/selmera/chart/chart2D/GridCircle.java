/*
 * Paints a circular radar grid. The projected polar origin gives the centre, and a point at radius
 * 0.4 gives the outer circle, which is filled. Concentric circles are then outlined at evenly
 * spaced radii from the outer one down to the centre. draw uses the x mapper and xDepth with a
 * null zero point, and each painted shape is registered in the chart objects map unless that map
 * is a NullChartObjectsMap.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractGrid;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.tags.GridPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Primitive;

public class GridCircle extends AbstractGrid {

	private static final long serialVersionUID = -2314691841219453406L;

	public GridCircle(PlaneMapper planeMapper, AxisMapper primaryAxisMapper,
			AxisMapper secondaryAxisMapper) {
		super(planeMapper, primaryAxisMapper, secondaryAxisMapper);
	}

	@Override
	protected void drawGrid(AxisMapper axisMapper,
			int countOfLayers, boolean vertical, AbstractGraphics g, Projector projector, GeneralPoint zero) {
		ChartObjectsMap chartObjectsMap = this.getChart().container().getChartObjectsMap();
		boolean mapObjects = !(chartObjectsMap instanceof NullChartObjectsMap);
		// The axis mapper must be an AbstractRadarMapper, otherwise the cast throws.
		AbstractRadarMapper mapper = (AbstractRadarMapper) axisMapper;
		for (int i = 0; i < countOfLayers; i++) {
			AxisScale scale = axisMapper.getScale();
			if (scale == null)
				break;

			PolarPoint point1 = new PolarPoint();
			Point2D projectedP1 = new Point2D();
			Point2D projectedP2 = new Point2D();

			// The freshly constructed polar point is projected before any set call, and the result
			// is used as the circle centre.
			projector.project(point1, projectedP1);
			// 0.4 is the radar mapper's maximal radius
			point1.set(0.4, 0);
			projector.project(point1, projectedP2);
			Primitive circleBackground = this.getCircle(projectedP1, projectedP2);

			ShapePainter.paintFill(g, GridPaintTags.DEFAULT, this.getPaintMode(), circleBackground, this.paintStyle.getStyleSheet());
			if (mapObjects)
				chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, circleBackground);

			// Radii run from outer to inner as k*0.4/markCount. For example, markCount 4 gives
			// 0.4, 0.3, 0.2, 0.1 and finally 0, a zero-radius circle at the centre.
			for (int k = scale.getMarkCount(); k >= 0; k--) {
				point1.set(k * 0.4 / scale.getMarkCount(), 0);
				projector.project(point1, projectedP2);

				Primitive circle = getCircle(projectedP1, projectedP2);
				ShapePainter.paintOutline(g, GridPaintTags.DEFAULT, circle, this.paintStyle.getStyleSheet());
				if (mapObjects)
					chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, circle);

			}
		} // for each layer
	}

	@Override
	public void draw(AbstractGraphics g) {
		this.drawGrid(this.getXMapper(), this.xDepth, false, g, this.getProjector(), null);
	}

	/**
	 * The radius is the Euclidean distance between the two points, and the result is the circle's
	 * bounding square. For example, centre (100,100) and p2 (130,140) give radius 50, so
	 * Ellipse2D(50,50,100,100).
	 */
	private Primitive getCircle(GeneralPoint center, GeneralPoint p2) {
		double x1 = center.getX();
		double y1 = center.getY();
		double x2 = p2.getX();
		double y2 = p2.getY();
		final double dx = x1 - x2;
		final double dy = y1 - y2;
		final double radius = Math.sqrt(dx * dx + dy * dy);
		return new Ellipse2D(x1 - radius, y1 - radius, radius*2, radius*2);
	}

}
