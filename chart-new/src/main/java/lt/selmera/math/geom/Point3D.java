/*
 * Three-dimensional point that adds a public z to the x and y it inherits from Point2D. The set
 * methods return this so calls can be chained, and equals and hashCode combine z with the
 * inherited results.
 */
package lt.selmera.math.geom;

/**
 * A point in space with double coordinates; its x and y are those of a Point2D.
 */
public class Point3D extends Point2D {
	private static final long serialVersionUID = 1L;

	public double z;

	/**
	 * Leaves z at 0.0, the default for a double field.
	 */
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

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public Point3D set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Point3D set(Point3D p) {
		return set(p.x, p.y, p.z);
	}

	public double distance(Point3D p) {
		double dx = p.x - x, dy = p.y - y, dz = p.z - z;
		// Euclidean distance: from (0, 0, 0) to (1, 2, 2) gives sqrt(1 + 4 + 4) = 3.
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Override
	public Point3D clone() {
		return (Point3D) super.clone();
	}

	@Override
	public boolean equals(Object o) {
		// z is compared exactly with ==, with no tolerance, so a NaN z never compares equal.
		return super.equals(o) && ((Point3D) o).z == z;
	}

	@Override
	public int hashCode() {
		// Folds z's hash into the inherited hash with the usual multiply-by-31 step.
		return super.hashCode() * 31 + Double.hashCode(z);
	}

	@Override
	public String toString() {
		return "Point3D[" + x + ", " + y + ", " + z + "]";
	}
}
