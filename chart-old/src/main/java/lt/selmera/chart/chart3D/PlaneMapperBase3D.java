package lt.selmera.chart.chart3D;

import java.io.Serializable;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * Common part of the plane mappers of a 3D chart: each maps (a, b) onto a plane where one
 * coordinate is fixed.
 */
abstract class PlaneMapperBase3D implements PlaneMapper, Serializable {

    protected final double level;

    PlaneMapperBase3D(double level) {
        this.level = level;
    }

    public NormalizedPoint map(double a, double b) {
        return map(a, b, new Point3D());
    }

    public NormalizedPoint map(double a, double b, NormalizedPoint result) {
        Point3D p = (Point3D) result;
        set(p, a, b);
        return p;
    }

    protected abstract void set(Point3D p, double a, double b);
}
