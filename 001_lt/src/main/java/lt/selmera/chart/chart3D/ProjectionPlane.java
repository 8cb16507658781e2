/*
 * Flattens a 3D point in place onto one coordinate plane by zeroing the coordinate normal to that
 * plane, which is chosen at construction.
 */
package lt.selmera.chart.chart3D;

import lt.selmera.chart.chart3D.engine.Point3D;

public class ProjectionPlane
{
    public static final int XY = 1;
    public static final int YZ = 2;
    public static final int XZ = 3;

    private int plane;

    public ProjectionPlane(int i)
    {
        plane = i;
    }

    public void project(Point3D p)
    {
        // Any value other than the three constants leaves the point unchanged.
        switch (plane) {
            case XY:
                p.z = 0.0;
                break;
            case XZ:
                p.y = 0.0;
                break;
            case YZ:
                p.x = 0.0;
                break;
        }
    }
}
