/*
 * Paints a regular-polygon radar grid with one vertex per radar axis. Axes start at
 * getInitAxisPosition and are spaced 2π/axisCount apart. The polygon at radius 0.4 is filled, then
 * nested polygons are outlined at radii layerStep*iLayer from the outer one inwards, stopping
 * before radius 0. draw passes the x mapper; the shapes are registered in the chart objects map
 * unless it is a NullChartObjectsMap.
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
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;

/**
 * Creates regular polygon grid background responsive for {@link AbstractRadarMapper} interface.
 * @see AbstractRadarMapper
 */
public class GridRegularPolygon extends AbstractGrid {
	
	private static final long serialVersionUID = -387522122651441151L;

	/**
	 * 
	 * @param planeMapper object mapper
	 * @param primaryAxisMapper primary axis mapper
	 * @param secondaryAxisMapper secondary axis mapper
	 */
	public GridRegularPolygon(PlaneMapper planeMapper, AxisMapper primaryAxisMapper,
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
		AxisScale scale = axisMapper.getScale();
		Polygon2D poly = new Polygon2D();
		Point2D point2D = new Point2D();
		PolarPoint point = new PolarPoint();
		int axisCount = mapper.getAxisCount();
		// 0.4 is the radar mapper's maximal radius
		for (int iAxis = 0; iAxis < axisCount; iAxis++) {
			// For example, with 4 axes and an initial position of 0, the vertex angles are 0, π/2,
			// π and 3π/2.
			point.set(0.4,
					mapper.getInitAxisPosition() + iAxis * 2 * Math.PI / mapper.getAxisCount());
			projector.project(point, point2D);
			poly.addPoint(point2D);
		} 
		poly.close();
		ShapePainter.paintFill(g, GridPaintTags.DEFAULT, this.getPaintMode(), poly, this.paintStyle.getStyleSheet());
		if (mapObjects) chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, poly);
		
		// With markCount 5, layerStep is 0.1 and outlines are drawn at 0.4, 0.3, 0.2 and 0.1. With
		// markCount 1 the loop below does not run, so no outline is drawn.
		double layerStep = 0.4 / (scale.getMarkCount() - 1);
		double angularStep = 2 * Math.PI / mapper.getAxisCount();
		Polygon2D iLayerPoly = null;
		for (int iLayer = scale.getMarkCount() - 1; iLayer > 0; iLayer--) {
			// When shapes are being mapped, each layer gets a new polygon, so no polygon already
			// handed to the map is later cleared and refilled.
			if (iLayerPoly == null || mapObjects) {
				iLayerPoly = new Polygon2D();
			} else {
				iLayerPoly.clear();
			}
			for (int iAxis = 0; iAxis < axisCount; iAxis++) {
				point.set(layerStep * iLayer,
						mapper.getInitAxisPosition() + angularStep * iAxis);
				projector.project(point, point2D);
				iLayerPoly.addPoint(point2D);
			}
			iLayerPoly.close();
			ShapePainter.paintOutline(g, GridPaintTags.DEFAULT, iLayerPoly, this.paintStyle.getStyleSheet());
			if (mapObjects) chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, iLayerPoly);
		}
	}

	@Override
	public void draw(AbstractGraphics g) {
		// The x mapper and xDepth drive the drawing, and zero is null because drawGrid does not
		// read it.
		this.drawGrid(this.getXMapper(), this.xDepth, false, g, this.getProjector(), null);
	}
}
