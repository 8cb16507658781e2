/*
 * Mutable pair of normalized coordinates; the no-argument constructor leaves both at zero so
 * mappers can fill it in later.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.NormalizedPoint;

public class NormalizedPoint2D implements NormalizedPoint {
    public double x;
    public double y;

    public NormalizedPoint2D() {
    }

    public NormalizedPoint2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
