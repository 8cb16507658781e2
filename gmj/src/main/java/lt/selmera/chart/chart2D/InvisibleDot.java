/*
 * A chart point that keeps raw x and y keys and paints nothing. It turns its keys into a
 * normalized position through the series' axis mappers, and registering it also feeds its keys to
 * those mappers.
 */
package lt.selmera.chart.chart2D;

import java.awt.Graphics;

public class InvisibleDot extends ChartPoint {
    Object xValue;
    Object yValue;


    public InvisibleDot(Object xValue, Object yValue) {
        this.xValue = xValue;
        this.yValue = yValue;
    }

    @Override
    public void draw(Graphics g, ChartPointSeries series) {
    }

    @Override
    public NormalizedPoint2D getCenter(Graphics g, ChartPointSeries series) {
        double x = series.xMapper.map(xValue);
        double y = series.yMapper.map(yValue);
        return new NormalizedPoint2D(x, y);
    }

    @Override
    public boolean registerOn(ChartPointSeries chartSeries) {
        // The compound |= does not short-circuit, so both keys are registered even after an
        // earlier step has already reported a change.
        boolean changed = super.registerOn(chartSeries);
        changed |= chartSeries.xMapper.registerKey(xValue);
        changed |= chartSeries.yMapper.registerKey(yValue);
        return changed;
    }

    @Override
    public String tip(ChartPointSeries series) {
        // The tip shows only the y key, padded with one space on each side.
        return " " + series.yMapper.formatKey(yValue) + " ";
    }

    public Object xValue() {
        return xValue;
    }

    public Object yValue() {
        return yValue;
    }

}
