package lt.selmera.chart.chart3D;

import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * Projection plane defines plane, on to which data points are projected
 */
public class ProjectionPlane {
    /**
     * These are the orientation codes. Any other value makes project() a no-op.
     */
    public static final int XY = 1;
    public static final int YZ = 2;
    public static final int XZ = 3;
    private int orientation;


    /**
     * Creates projection plane, which is parallel to the component planes defined by XY, XZ and YZ.
     * The argument defines location of the plane. For example XY specifies , that the plane passes through the origin
     * and is parallel to the XY plane.
     *
     * @param planeLocation argument defines the plane location XY, YZ or XZ
     */
    public ProjectionPlane(int planeLocation) {
        orientation = planeLocation;
    }

    /**
     * modifies the argument to be projected on this plane .
     *
     * @param point point to be projected
     */
    public void project(Point3D point) {
        // Zeroes the coordinate normal to the plane, in place. With XY, (3, 4, 5) becomes (3, 4,
        // 0).
        switch (orientation) {
            case XY:
                point.z = 0;
                break;
            case XZ:
                point.y = 0;
                break;
            case YZ:
                point.x = 0;
                break;
        }
    }
}
