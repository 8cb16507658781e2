package lt.selmera.chart.chart3D.engine;

import java.awt.Color;

/**
 * A four-cornered face p1, p2, p3, p4 (in order round its edge).
 */
public class Rectangle3D extends Polygon3D {

    public final Point3D p1;
    public final Point3D p2;
    public final Point3D p3;
    public final Point3D p4;

    public Rectangle3D(Point3D p1, Point3D p2, Point3D p3, Point3D p4, SurfaceColor fillColor,
            Color outlineColor) {
        super(new Point3D[] {p1, p2, p3, p4}, fillColor, outlineColor);
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        avgY = (p1.y + p2.y + p3.y + p4.y) / 4;
    }
}
