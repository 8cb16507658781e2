package lt.selmera.chart.chart3D.engine;

import java.awt.Color;

/**
 * A three-cornered face p1, p2, p3.
 */
public class Triangle3D extends Polygon3D {

    public final Point3D p1;
    public final Point3D p2;
    public final Point3D p3;

    public Triangle3D(Point3D p1, Point3D p2, Point3D p3, SurfaceColor fillColor,
            Color outlineColor) {
        super(new Point3D[] {p1, p2, p3}, fillColor, outlineColor);
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        avgY = (p1.y + p2.y + p3.y) / 3;
    }

    /**
     * The point where the line meets the plane of the triangle, if it lies inside the
     * triangle; else null.
     */
    public Point3D intersection(Line3D line) {
        Vector3D n = new Vector3D().normalTo(p1, p2, p3);
        Point3D a = line.p1;
        Point3D b = line.p2;
        double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
        double denominator = n.x * dx + n.y * dy + n.z * dz;
        if (denominator == 0 || Double.isNaN(denominator)) {
            return null;
        }
        double t = (n.x * (p1.x - a.x) + n.y * (p1.y - a.y) + n.z * (p1.z - a.z)) / denominator;
        Point3D p = new Point3D(a.x + t * dx, a.y + t * dy, a.z + t * dz);
        return contains(p) ? p : null;
    }
}
