package lt.selmera.chart.chart3D.engine;

import java.io.Serializable;

/**
 * A 3D vector: an arrow from (x1, y1, z1) to (x2, y2, z2), in data values.
 */
public class Vector3DObject implements Serializable {

    public int x1;
    public int y1;
    public int z1;
    public int x2;
    public int y2;
    public int z2;

    public Vector3DObject(int x1, int y1, int z1, int x2, int y2, int z2) {
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
    }

    public double length() {
        double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
