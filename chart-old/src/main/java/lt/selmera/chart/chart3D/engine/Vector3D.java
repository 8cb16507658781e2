package lt.selmera.chart.chart3D.engine;

import java.io.Serializable;

/**
 * A direction (x, y, z) of 3D space: surface normals and the light direction.
 */
public class Vector3D implements Serializable {

    public double x;
    public double y;
    public double z;

    public Vector3D() {
    }

    public Vector3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3D(Vector3D v) {
        this(v.x, v.y, v.z);
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** Scales the vector to length 1 (a zero vector becomes NaN). */
    public Vector3D normalize() {
        double l = length();
        x /= l;
        y /= l;
        z /= l;
        return this;
    }

    public Vector3D add(Vector3D v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector3D scale(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    /**
     * Sets this to the unit normal of the plane through a, b and c: (b - a) x (c - b).
     */
    public Vector3D normalTo(Point3D a, Point3D b, Point3D c) {
        double ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z;
        double vx = c.x - b.x, vy = c.y - b.y, vz = c.z - b.z;
        x = uy * vz - uz * vy;
        y = uz * vx - ux * vz;
        z = ux * vy - uy * vx;
        return normalize();
    }

    public static double dotProduct(Vector3D a, Vector3D b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public String toString() {
        return "Vector3D[" + x + "," + y + "," + z + "]";
    }
}
