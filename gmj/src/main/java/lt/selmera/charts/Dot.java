/*
 * A visible point: it takes its pixel position from the invisible base and paints a filled,
 * outlined circle there. It records the same square as the area used for tooltips.
 */
package lt.selmera.charts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class Dot extends InvisibleDot {

    public Dot(Object xValue, Object yValue) {
        super(xValue, yValue);
        fillColor = Color.yellow;
    }

    Color fillColor;
    Color outlineColor = Color.black;

    @Override
    public Point draw(Graphics g, ChartPointSeries series, Rectangle area) {
        Point s = super.draw(g, series, area);
        // With starSize 4 and a centre at (100, 50), the box is (96, 46, 8, 8).
        tipRectangle = new Rectangle(s.x - starSize, s.y - starSize, starSize * 2, starSize * 2);
        g.setColor(fillColor);
        g.fillOval(tipRectangle.x, tipRectangle.y, tipRectangle.width, tipRectangle.height);
        g.setColor(outlineColor);
        g.drawOval(tipRectangle.x, tipRectangle.y, tipRectangle.width, tipRectangle.height);
        return s;
    }

    public void setColor(Color outline, Color fill) {
        this.outlineColor = outline;
        this.fillColor = fill;
    }

    /**
     * Static, so changing it resizes every Dot drawn afterwards.
     */
    static int starSize = 4;

}
