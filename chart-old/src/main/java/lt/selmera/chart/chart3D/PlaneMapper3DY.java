package lt.selmera.chart.chart3D;

import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * Maps (a, b) onto the plane y = level of a 3D chart.
 */
public class PlaneMapper3DY extends PlaneMapperBase3D {

    public PlaneMapper3DY(double level) {
        super(level);
    }

    protected void set(Point3D p, double a, double b) {
        p.set(a, level, b);
    }
}
