package lt.selmera.charts;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * One point of a series; draw returns its pixel position, or null to break a connected line.
 */
public abstract class ChartPoint {
    /**
     * Set by a point that draws a marker; while null, no tip is given.
     */
    Rectangle tipRectangle = null;

    public abstract Point draw(Graphics g, ChartPointSeries series, Rectangle area);

    /**
     * Lets the point widen the ranges of the series' axes.
     */
    public void registerOn(ChartPointSeries series) {
    }

    public String tip(ChartPointSeries series) {
        return "<no tip>";
    }

    /**
     * The tip when p is inside the marker of the last draw, else null.
     */
    public String tipAt(ChartPointSeries series, Point p) {
        return (tipRectangle != null && tipRectangle.contains(p)) ? tip(series) : null;
    }
}
