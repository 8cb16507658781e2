package lt.selmera.chart.chart3D;

import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * Maps (a, b) onto the plane x = level of a 3D chart.
 */
public class PlaneMapper3DX extends PlaneMapperBase3D {

    public PlaneMapper3DX(double level) {
        super(level);
    }

    protected void set(Point3D p, double a, double b) {
        p.set(level, a, b);
    }
}
