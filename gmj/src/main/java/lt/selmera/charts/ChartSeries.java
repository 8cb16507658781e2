package lt.selmera.charts;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Data drawn into the plot rectangle of a chart.
 */
public interface ChartSeries {
    void draw(Graphics graphics, Rectangle area);

    /**
     * The tooltip text at a pixel, or null.
     */
    String tipAt(Point p);
}
