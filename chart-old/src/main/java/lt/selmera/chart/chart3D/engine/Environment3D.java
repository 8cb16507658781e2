package lt.selmera.chart.chart3D.engine;

import java.awt.Point;

import lt.selmera.chart.chart3D.Projector3D;

/**
 * What the 3D areas need to draw: the projector, the light direction and scratch buffers
 * that are reused from one area to the next.
 */
public class Environment3D {

    public final Projector3D projector;

    /** The unit vector pointing towards the light. */
    public final Vector3D lightVector = new Vector3D(-2, 0, 1).normalize();

    public final Point pt2D = new Point();
    public final Vector3D nVector = new Vector3D();
    public int[] xBuffer = new int[32];
    public int[] yBuffer = new int[32];

    public Environment3D(Projector3D projector) {
        this.projector = projector;
    }

    public void setLightVector(Vector3D light) {
        lightVector.x = light.x;
        lightVector.y = light.y;
        lightVector.z = light.z;
        lightVector.normalize();
    }
}
