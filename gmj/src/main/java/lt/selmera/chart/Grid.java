/*
 * Draws a chart background grid: an optional filled and outlined rectangle over the whole
 * normalized plane, then one line across it at each label position of the Y mapper and of the X
 * mapper. Normalized 0 to 1 coordinates go through the plain mapper to plane points and through
 * the chart's projector to pixels, so a chart must be set before draw is called.
 */
package lt.selmera.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.PlainMapper2D;

public class Grid extends AbstractChartObject {

    protected final PlainMapper mapper;
    protected final AxisMapper xMapper;
    protected final AxisMapper yMapper;

    protected Color gridColor;
    protected Color fillColor;

    /**
     * Sets the grid lines color.
     */
    public void setGridColor(Color c) {
	gridColor = c;
    }

    /**
     * Sets the background color. To switch filling off simply set the color
     * to null.
     */
    public void setFillColor(Color c) {
	fillColor = c;
    }

    public void draw(Graphics g) {
	Projector p = chart().projector();

	// The origin point is passed as the third argument to every later map call.
	NormalizedPoint baseMarker = mapper.map(0, 0);

	if (fillColor != null) {
	    g.setColor(fillColor);

	    // Corners (0,0), (0,1), (1,1) and (1,0) make a four-point polygon spanning the plane, and
	    // its outline is then drawn in the grid color.
	    Point nw = p.project(mapper.map(0, 0, baseMarker));
	    Point sw = p.project(mapper.map(0, 1, baseMarker));
	    Point se = p.project(mapper.map(1, 1, baseMarker));
	    Point ne = p.project(mapper.map(1, 0, baseMarker));
	    Polygon poly = new Polygon();
	    poly.addPoint(nw.x, nw.y);
	    poly.addPoint(sw.x, sw.y);
	    poly.addPoint(se.x, se.y);
	    poly.addPoint(ne.x, ne.y);
	    g.fillPolygon(poly);

	    g.setColor(gridColor);
	    g.drawPolygon(poly);
	}

	Point pw = new Point();
	Point pe = new Point();

	g.setColor(gridColor);

	// Each Y label gives a line from x = 0 to x = 1 at its normalized position; for example, a
	// MathAxisMapper with 3 labels gives y = 0, 0.5 and 1.
	if (yMapper != null) // Y positions
	    for (int i = 0; i < yMapper.labelCount(); i++) {
		double y = yMapper.mapLabel(i);

		p.project(mapper.map(0, y, baseMarker), pw);
		p.project(mapper.map(1, y, baseMarker), pe);
		g.drawLine(pw.x, pw.y, pe.x, pe.y);
	    }

	if (xMapper != null) { // X positions
	    for (int i = 0; i < xMapper.labelCount(); i++) {
		double x = xMapper.mapLabel(i);

		p.project(mapper.map(x, 0, baseMarker), pw);
		p.project(mapper.map(x, 1, baseMarker), pe);
		g.drawLine(pw.x, pw.y, pe.x, pe.y);
	    }
	}
    }

    /**
     * Creates a new grid
     */
    public Grid(PlainMapper mapper, AxisMapper xAxis, AxisMapper yAxis) {
	this.mapper = mapper;
	this.xMapper = xAxis;
	this.yMapper = yAxis;
	gridColor = Color.gray;
	fillColor = new Color(240, 240, 240);
    }

    /**
     * Creates a new grid on the standard 2D mapper, bound to the given axes
     * (either may be null)
     */
    public Grid(Axis2D xAxis, Axis2D yAxis) {
	// A null axis passes a null mapper, so draw skips the lines in that direction.
	this(new PlainMapper2D(), xAxis != null ? xAxis.mapper : null,
		yAxis != null ? yAxis.mapper : null);
    }

}
