package lt.selmera.chart;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A part of a chart (axis, grid, series, marker) that the chart lays out and draws.
 */
public interface ChartObject {

    void draw(Graphics g);

    void layout(Graphics g);

    void setChart(Chart chart);

    Chart chart();

    void invalidate();

    void repaint();

    void repaint(Rectangle bounds);

    void cleanup();
}
