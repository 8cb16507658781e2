/*
 * Draws a series of chart points by letting each point render itself against this series, and
 * paints a newly added point immediately instead of waiting for a full repaint.
 */
package lt.selmera.chart.chart2D;

import java.awt.Graphics;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.PlainMapper;

public class DotSeries extends ChartPointSeries {

    public DotSeries(ChartPointProvider provider, PlainMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
        super(provider, mapper, xMapper, yMapper);
    }

    public DotSeries(ChartPointProvider provider, Axis2D xAxis, Axis2D yAxis) {
        super(provider, xAxis, yAxis);
    }

    @Override
    public void draw(Graphics g) {
        drawPoints(g);
    }


    /**
     * Walks the provider by index on every call, so points added between repaints are picked up
     * with no extra bookkeeping.
     */
    public void drawPoints(Graphics g) {
        for (int i = 0; i < provider.pointCount(); i++) {
            ChartPoint p = provider.point(i);
            p.draw(g, this);
        }
    }

    @Override
    public void pointAdded(ChartPointProvider provider, ChartPoint point) {
        // Draw the new point right away once the chart has been laid out
        if (chart().projector().getProjectionArea() != null) {
            // When no Graphics is available the point is skipped here and only appears on the next
            // full draw.
            Graphics g = chart().container().getGraphics();
            if (g != null) {
                point.draw(g, this);
                g.finalize();
            }
        }
    }
}
