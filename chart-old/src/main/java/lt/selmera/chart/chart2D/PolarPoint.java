package lt.selmera.chart.chart2D;

import lt.selmera.chart.NormalizedPoint;

/**
 * A normalized point in polar form: the angle in radians (in whole degrees when given as an int,
 * as the pie series count their slices) and the radius (0.5 reaches the edge of the plot). The
 * polar projectors read it in two forms: PolarProjector reads angle and radius,
 * PolarProjector2D reads b (the angle) and a (the radius). The constructor and
 * {@link #set(double, double)} fill both forms.
 */
public class PolarPoint extends NormalizedPoint {

    public double angle;
    public double radius;
    /** The radius, as PolarProjector2D reads it. */
    public double a;
    /** The angle, as PolarProjector2D reads it. */
    public double b;

    public PolarPoint() {
    }

    public PolarPoint(double angle, double radius) {
        set(angle, radius);
    }

    public PolarPoint(int degrees, double radius) {
        set(Math.toRadians(degrees), radius);
    }

    public PolarPoint set(double angle, double radius) {
        this.angle = angle;
        this.radius = radius;
        this.a = radius;
        this.b = angle;
        return this;
    }

    public String toString() {
        return "PolarPoint[" + angle + "," + radius + "]";
    }
}
