package lt.selmera.chart;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A chart drawn into an area of a container component.
 */
public interface Chart {
    /**
     * Binds the chart to its container and the area of it to draw in.
     */
    void setContainer(ChartContainer container, Rectangle area);

    /**
     * The component the chart is drawn on, or null before setContainer.
     */
    Component container();

    void paint(Graphics g);

    /**
     * The tooltip text at a point of the container, or null.
     */
    String tipAt(Point p);

    Projector projector();

    /**
     * Repaints the chart as it is.
     */
    void refresh();

    /**
     * Lays the chart out again (the ranges have changed), then repaints it.
     */
    void invalidate();
}
