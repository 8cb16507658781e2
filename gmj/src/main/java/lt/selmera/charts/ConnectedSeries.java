/*
 * Draws every provider point and joins consecutive drawn positions with straight lines in a single
 * colour that can be changed.
 */
package lt.selmera.charts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class ConnectedSeries extends ChartPointSeries {

    public ConnectedSeries(ChartPointProvider provider, XAxis xAxis, YAxis yAxis) {
        super(provider, xAxis, yAxis);
    }

    Color lineColor = Color.red;

    @Override
    public void draw(Graphics graphics, Rectangle area) {
        Point d1 = null;
        Point d0;
        for (int i = 0; i < provider.pointCount(); i++) {
            d0 = provider.point(i).draw(graphics, this, area);
            // The line colour is set again after each point draws, because a point's own drawing
            // can change the colour.
            graphics.setColor(lineColor);
            // A null position breaks the line: no segment is drawn into that point or out of it.
            if (d0 != null && d1 != null) graphics.drawLine(d1.x, d1.y, d0.x, d0.y);
            d1 = d0;
        }
    }

    public void setColor(Color color) {
        lineColor = color;
    }
}
