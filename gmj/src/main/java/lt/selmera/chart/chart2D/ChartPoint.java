package lt.selmera.chart.chart2D;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class ChartPoint {

    /**
     * Set by draw. While null, no tip is given.
     */
    Rectangle tipRectangle = null;

    /**
     * Draws the point on screen.
     */
    public abstract void draw(Graphics g, ChartPointSeries series);

    /**
     * Returns normalized coordinates of given point. May perform some
     * computations before projection process
     */
    public abstract NormalizedPoint2D getCenter(Graphics g,
	    ChartPointSeries s);

    /**
     * Links point to a series, possibly modifying underlying mappers. Returns
     * true if points have changed something.
     */
    public boolean registerOn(ChartPointSeries s) {
	return false;
    }

    /**
     * Returns textual tip for the point. Called if mouse is inside returns from
     * last call of draw()
     */
    public String tip(ChartPointSeries s) {
	return "<no tip>";
    }

    /**
     * Internal. Calls this.tip() only if required to do so
     */
    public String tipAt(ChartPointSeries s, Point p) {
	// The hit test uses the rectangle from the most recent draw.
	return ((tipRectangle != null) && tipRectangle.contains(p.x, p.y)) ? this
		.tip(s)
		: null;
    }
}
