package lt.selmera.chart.chart2D;

import lt.selmera.chart.NormalizedPoint;

/**
 * A normalized point in polar form: the angle in radians and the radius 0..1.
 * a and b are the point's cartesian offsets from the centre, radius * cos(angle) and
 * radius * sin(angle), which {@link #set(double, double)} keeps in step.
 */
public class PolarPoint extends NormalizedPoint {

    public double angle;
    public double radius;
    public double a;
    public double b;

    public PolarPoint() {
    }

    public PolarPoint(double angle, double radius) {
        set(angle, radius);
    }

    public PolarPoint set(double angle, double radius) {
        this.angle = angle;
        this.radius = radius;
        this.a = radius * Math.cos(angle);
        this.b = radius * Math.sin(angle);
        return this;
    }

    public String toString() {
        return "PolarPoint[" + angle + "," + radius + "]";
    }
}
