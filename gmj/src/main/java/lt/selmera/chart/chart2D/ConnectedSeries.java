package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.PlainMapper;

/**
 * A chart series of contiguous points connected with a line. If the fill color
 * is specified, the curve is also filled with given color
 */
public class ConnectedSeries extends DotSeries {

    /**
     * Drawing color
     */
    protected Color lineColor = Color.red;

    /**
     * Curve fill color
     */
    protected Color fillColor = null;

    /**
     * Stroke configured for the curve
     */
    protected Stroke lineStroke;

    /**
     * Implementation of a series. Connects the points within the series and
     * supports coloured filling. The points must be added in the sorted order.
     */
    public ConnectedSeries(ChartPointProvider provider, PlainMapper mapper,
	    AxisMapper xAxis, AxisMapper yAxis) {
	super(provider, mapper, xAxis, yAxis);
    }

    /**
     * Implementation of a series, attached to default mappers
     * 
     * @see ChartPointSeries#ChartPointSeries(ChartPointProvider, Axis2D,
     *      Axis2D)
     */
    public ConnectedSeries(ChartPointProvider provider, Axis2D x, Axis2D y) {
	super(provider, x, y);
    }

    public void draw(Graphics g) {
	Polygon pl = new Polygon();

	int count = provider.pointCount();

	double ex = 0;
	double sx = 0;

	// The first and last normalized x values are kept to close the fill down to y 0.
	for (int n = 0; n < count; n++) {
	    NormalizedPoint2D pnt = provider.point(n).getCenter(g, this);

	    Point coord = chart().projector().project(pnt);
	    pl.addPoint(coord.x, coord.y);
	    ex = pnt.x;
	    if (n == 0)
		sx = ex;
	}

	if ((count != 0) && (fillColor != null)) {
	    // A copy, so the closing points stay out of the drawn line.
	    Polygon tmp = new Polygon(pl.xpoints, pl.ypoints, pl.npoints);
	    Point c = chart().projector().project(mapper.map(ex, 0));
	    tmp.addPoint(c.x, c.y);
	    c = chart().projector().project(mapper.map(sx, 0));
	    tmp.addPoint(c.x, c.y);

	    g.setColor(fillColor);
	    g.fillPolygon(tmp);
	}

	Stroke prevStroke = null;
	// Cast to Graphics2D only when a stroke is set. The previous stroke is restored afterwards so
	// later drawing is unaffected.
	if (lineStroke != null) {
	    prevStroke = ((Graphics2D) g).getStroke();
	    ((Graphics2D) g).setStroke(lineStroke);
	}

	g.setColor(lineColor);
	g.drawPolyline(pl.xpoints, pl.ypoints, pl.npoints);

	if (prevStroke != null)
	    ((Graphics2D) g).setStroke(prevStroke);

	// Markers are drawn last, over the line.
	drawPoints(g);
    }

    /**
     * Unlike the base series, a new point invalidates the chart instead of refreshing it.
     */
    public void pointAdded(ChartPointProvider p, ChartPoint pt) {
	chart().invalidate();
    }

    public void setColor(Color c) {
	lineColor = c;
    }

    public void setFillColor(Color c) {
	fillColor = c;
    }

    public void setStroke(Stroke s) {
	lineStroke = s;
    }

}
