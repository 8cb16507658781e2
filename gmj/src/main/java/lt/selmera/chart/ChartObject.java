package lt.selmera.chart;

import java.awt.Graphics;
import java.awt.Point;

/**
 * A part of a chart: axis, grid or series.
 */
public interface ChartObject {
    /**
     * Attaches the object to a chart, or detaches it with null.
     */
    void setChart(Chart chart);

    void draw(Graphics g);

    String tipAt(Point p);
}
