package lt.selmera.chart.chart3D.engine;

import lt.selmera.chart.NormalizedPoint;

/**
 * A point (x, y, z) of 3D space; as a normalized point of a 3D chart each coordinate is 0..1.
 */
public class Point3D extends NormalizedPoint {

    /** Read by the 3D engine classes; nothing changes it, and 0 keeps their plain paths. */
    public static int sharedCounter = 0;

    public double x;
    public double y;
    public double z;

    public Point3D() {
    }

    public Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3D(Point3D p) {
        this(p.x, p.y, p.z);
    }

    public Point3D set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public String toString() {
        return "Point3D[" + x + "," + y + "," + z + "]";
    }
}
