/*
 * Base for series that draw points from a provider against an x axis and a y axis. Subclasses
 * decide how the points are drawn, while tooltip lookup asks the points in provider order.
 */
package lt.selmera.charts;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class ChartPointSeries implements ChartSeries {
    protected ChartPointProvider provider;
    public XAxis xAxis;
    public YAxis yAxis;

    public ChartPointSeries(ChartPointProvider provider, XAxis xAxis, YAxis yAxis) {
        this.provider = provider;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }


    @Override
    public abstract void draw(Graphics graphics, Rectangle area);

    public void drawPoint(Graphics graphics, Rectangle area, ChartPoint point) {
        point.draw(graphics, this, area);
    }

    @Override
    public String tipAt(Point p) {
        String tip = null;
        // Stops at the first point that returns a non-null tip, so earlier points win where hit
        // areas overlap; null means no point matched.
        for (int i = 0; i < provider.pointCount() && tip == null; i++) {
            ChartPoint point = provider.point(i);
            tip = point.tipAt(this, p);
        }
        return tip;
    }


}
