/*
 * Line3D holds a fixed segment between two Point3D endpoints and offers three operations on it. It
 * draws itself by projecting both endpoints to screen points with the environment's projector. It
 * runs a coarse per-axis overlap test against the box that encloses a set of points. It also finds
 * where the segment crosses the plane through an eye point that lies normal to a view direction.
 */
package lt.selmera.chart.chart3D.engine;

import java.awt.Graphics;
import java.awt.Point;

public final class Line3D {
    public final Point3D p1, p2;

    public Line3D(Point3D p1, Point3D p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public String toString() {
        return p1 + "-" + p2;
    }

    public void drawSegment(Graphics g, Environment3D environment) {
        Point pt = environment.projector.projectTo2D(p1);
        int x1 = pt.x, y1 = pt.y;
        pt = environment.projector.projectTo2D(p2);
        int x2 = pt.x, y2 = pt.y;
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Returns true when, on at least one axis, the segment lies within the bounds of the given points.
     */
    public boolean possiblyIntersects(Point3D boundingBox[]) {
        double xmin,xmax,ymin,ymax,zmin,zmax;
        // The loop counts down to index 1, because index 0 has already seeded every min and max.
        int i = boundingBox.length - 1;
        xmin=xmax= boundingBox[0].x;
        ymin=ymax= boundingBox[0].y;
        zmin=zmax= boundingBox[0].z;
        for(; i > 0; --i) {
            if (xmax < boundingBox[i].x) xmax = boundingBox[i].x;
            if (xmin > boundingBox[i].x) xmin = boundingBox[i].x;

            if (ymax < boundingBox[i].y) ymax = boundingBox[i].y;
            if (ymin > boundingBox[i].y) ymin = boundingBox[i].y;

            if (zmax < boundingBox[i].z) zmax = boundingBox[i].z;
            if (zmin > boundingBox[i].z) zmin = boundingBox[i].z;
        }
        // Each axis test passes when both endpoints fall inside that axis's range, with the bounds
        // counted as inside.
        if ((!(Math.max(p1.x, p2.x) > xmax) && !(Math.min(p1.x, p2.x) < xmin))
                || (!(Math.max(p1.y, p2.y) > ymax) && !(Math.min(p1.y, p2.y) < ymin))
                || (!(Math.max(p1.z, p2.z) > zmax) && !(Math.min(p1.z, p2.z) < zmin))) return true;
        return false;
    }

    public Point3D intersection(final Vector3D direction, final Point3D eye) {
        final Vector3D u = new Vector3D(eye.x - p1.x, eye.y - p1.y, eye.z - p1.z);
        final Vector3D v = new Vector3D(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
        // d is the segment parameter at which (point - eye) is perpendicular to direction. For
        // example, with direction (0,0,1), eye.z=5, p1.z=0 and p2.z=10, d = 5/10 = 0.5, which
        // gives the midpoint.
        double d = Vector3D.dotProduct(direction, u) / Vector3D.dotProduct(direction, v);
        // Both ends are excluded, so a crossing exactly at p1 or p2 returns null.
        if (d <= 0.0d || d >= 1.0d) return null;
        return new Point3D(p1.x + d * v.x, p1.y + d * v.y, p1.z + d * v.z);
    }
}
