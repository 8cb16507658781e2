/*
 * A chart point that only maps its x and y keys to pixels through the series' axes, without
 * painting anything. Registering it widens those axes to include its keys.
 */
package lt.selmera.charts;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class InvisibleDot extends ChartPoint {
    Object xValue;
    Object yValue;


    public InvisibleDot(Object xValue, Object yValue) {
        this.xValue = xValue;
        this.yValue = yValue;
    }

    @Override
    public Point draw(Graphics g, ChartPointSeries series, Rectangle area) {
        int x = series.xAxis.map(area, this.xValue);
        int y = series.yAxis.map(area, this.yValue);
        return new Point(x, y);
    }

    @Override
    public void registerOn(ChartPointSeries chartSeries) {
        super.registerOn(chartSeries);
        chartSeries.xAxis.registerKey(xValue);
        chartSeries.yAxis.registerKey(yValue);
    }

    @Override
    public String tip(ChartPointSeries series) {
        // The tip shows only the y key, formatted by the y axis mapper.
        return series.yAxis.mapper.formatKey(yValue);
    }

}
