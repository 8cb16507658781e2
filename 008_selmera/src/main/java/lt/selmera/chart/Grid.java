/*
 * Draws the background plane of a chart: a filled and outlined quadrilateral plus lines at the
 * axis scale marks. A PlaneMapper turns the plane's unit square into normalized points. A clone of
 * the chart projector, narrowed by getProjector to the Y axis's projection range, turns those
 * points into screen points. Colors, stroke, composite, hints and the outline flag come from the
 * style tagged "grid", and xDepth and yDepth decide how many nested scale levels get lines.
 */
package lt.selmera.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.util.Graphics2DFallback;

public class Grid extends AbstractChartObject {
	// outline values
	public static final int OUTLINE_NONE = 0;
	/**
	 * draw compares the "grid" "outline" flag with this value; any other value suppresses the
	 * outline.
	 */
	public static final int OUTLINE_DRAW = 1;
	// items
	protected final PlaneMapper mapper;
	protected final AxisMapper xMapper;
	protected final AxisMapper yMapper;
	// x/y depth
	protected int xDepth = 1;
	/**
	 * A depth of 1 draws only the top-level scale marks; larger values go down into sub-scales.
	 */
	protected int yDepth = 1;

	// constructor

	public Grid(PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		style.setTag("grid");
		this.mapper = mapper;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
	}

	public Grid(Axis2D xAxis, Axis2D yAxis) {
		// Either axis may be null, and draw then skips the lines for that direction.
		this(new PlaneMapper2D(), xAxis == null ? null : xAxis.getMapper(), yAxis == null ? null : yAxis.getMapper());
	}

	// interface

	public void setXGridDepth(int depth) {
		xDepth = depth;
	}

	public void setYGridDepth(int depth) {
		yDepth = depth;
	}

	public void setGridColor(Color gridColor) {
		style.setForeground(gridColor);
	}

	public void setFillColor(Color fillColor) {
		style.setBackground(fillColor);
	}

	public Color getGridColor() {
		return style.getForeground();
	}

	public Color getFillColor() {
		return style.getBackground();
	}

	// get projector for plane

	public Projector getProjector()
	{
		// create drawing projector as a clone of chart projector
		Projector projector = (Projector) chart().projector().clone();
		// if y axis attached - change projection area to match it
		if (yMapper != null) {
			Rectangle projectionRect = projector.getProjectionArea();
			// adjust coordinates according to current projection Y range
			projectionRect.y = (int) (projectionRect.y + projectionRect.height - projectionRect.height * yMapper.getProjectionRange().getMaximum());
			projectionRect.height = (int) (projectionRect.height * (yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum()));
			projector.setProjectionArea(projectionRect);
		}
		return projector;
	}

	public void draw(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		if (chart().isDraftMode()) Graphics2DFallback.strategy.setAntialiasing(g, false);
		Graphics2DFallback.strategy.setStroke(g, style.getStroke());
		Color backgroundColor = getFillColor();
		Color foregroundColor = getGridColor();
		Projector projector = getProjector();
		// nP0 is created once and passed as the output holder to every later map call, so each
		// call overwrites it and it must be projected before the next map.
		NormalizedPoint nP0 = mapper.map(0D, 0D);
		Point pP00 = projector.project(mapper.map(0D, 0D, nP0));
		Point pP01 = projector.project(mapper.map(0.D, 1D, nP0));
		Point pP11 = projector.project(mapper.map(1D, 1D, nP0));
		Point pP10 = projector.project(mapper.map(1D, 0D, nP0));
		Polygon polygon = new Polygon();
		polygon.addPoint(pP00.x, pP00.y);
		polygon.addPoint(pP01.x, pP01.y);
		polygon.addPoint(pP11.x, pP11.y);
		polygon.addPoint(pP10.x, pP10.y);
		// fill and draw the grid
		if (g.getClipBounds().intersects(polygon.getBounds())) {
			// Fill and outline are skipped when the polygon's box lies outside the clip, and a
			// null fill color skips only the fill. The composite applies to the fill alone and is
			// set back with null afterward.
			if (backgroundColor != null) {
				Graphics2DFallback.strategy.setComposite(g, style.getComposite());
				g.setColor(backgroundColor);
				g.fillPolygon(polygon);
				Graphics2DFallback.strategy.setComposite(g, null);
			}
			if (style.getFlag("grid", "outline") == OUTLINE_DRAW) {
				g.setColor(foregroundColor);
				g.drawPolygon(polygon);
			}
		}
		// draw scale marks
		Point pPa = new Point();
		Point pPb = new Point();
		g.setColor(foregroundColor);
		// draw Y scale
		if (yMapper != null) {
			AxisScale scale = yMapper.getScale();
			for (int scaleCount = 0; scaleCount < yDepth && scale != null; scaleCount++) {
				// Marks are walked from last to first, and marks that map outside [0,1] lie off
				// the plane and are skipped.
				for (int tmpi = scale.getMarkCount() - 1; tmpi >= 0; tmpi--) {
					double yPos = scale.mapMark(tmpi);
					if (yPos < 0D || yPos > 1D) continue;
					projector.project(mapper.map(0.D, yPos, nP0), pPa);
					projector.project(mapper.map(1.D, yPos, nP0), pPb);

					int xi = Math.min(pPa.x, pPb.x);
					int yi = Math.min(pPa.y, pPb.y);
					// The +1 keeps a horizontal or vertical line's box from having zero width or
					// height, which Rectangle.intersects treats as empty and would therefore skip.
					int width = Math.abs(pPb.x - pPa.x) + 1;
					int height = Math.abs(pPb.y - pPa.y) + 1;
					if (g.getClipBounds().intersects(xi, yi, width, height)) {
						g.drawLine(pPa.x, pPa.y, pPb.x, pPb.y);
					}
				}
				// stop at a dense scale or at the last requested depth
				if (scale.getMarkCount() > 5 || scaleCount + 1 == yDepth) {
					break;
				}
				scale = scale.getSubScale();
			}
		}
		// draw X scale
		if (xMapper == null) return;
		AxisScale scale = xMapper.getScale();
		for (int i = 0; i < xDepth && scale != null; i++) {
			for (int j = scale.getMarkCount() - 1; j >= 0; j--) {
				double xPos = scale.mapMark(j);
				if (xPos < 0D || xPos > 1D) continue;
				projector.project(mapper.map(xPos, 0.D, nP0), pPa);
				projector.project(mapper.map(xPos, 1.D, nP0), pPb);

				int xi = Math.min(pPa.x, pPb.x);
				int yi = Math.min(pPa.y, pPb.y);
				int width = Math.abs(pPb.x - pPa.x) + 1;
				int height = Math.abs(pPb.y - pPa.y) + 1;
				if (g.getClipBounds().intersects(xi, yi, width, height)) {
					g.drawLine(pPa.x, pPa.y, pPb.x, pPb.y);
				}
			}
			// stop at a dense scale or at the last requested depth
			if (scale.getMarkCount() > 5 || i + 1 == xDepth) {
				// Same stop rule as for Y; returning ends draw, because the X lines are its last
				// step.
				return;
			}
			scale = scale.getSubScale();
		}
	}
}
