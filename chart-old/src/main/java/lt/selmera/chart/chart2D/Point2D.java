package lt.selmera.chart.chart2D;

import lt.selmera.chart.NormalizedPoint;

/**
 * A normalized point (x, y) of a 2D chart, each coordinate 0..1 inside the plot.
 */
public class Point2D extends NormalizedPoint {

    public double x;
    public double y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point2D set(double x, double y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public String toString() {
        return "Point2D[" + x + "," + y + "]";
    }
}
