/*
 * Draws each provider point in order with no connecting lines, and ignores the positions the
 * points return.
 */
package lt.selmera.charts;

import java.awt.Graphics;
import java.awt.Rectangle;

public class UnConnectedSeries extends ChartPointSeries {
    public UnConnectedSeries(ChartPointProvider provider, XAxis xAxis, YAxis yAxis) {
        super(provider, xAxis, yAxis);
    }

    @Override
    public void draw(Graphics graphics, Rectangle area) {
        for (int i = 0; i < provider.pointCount(); i++) {
            provider.point(i).draw(graphics, this, area);
        }
    }
}
