package lt.allerex.gmj;

/**
 * A point of a task's domain: one coordinate per dimension.
 */
public class Point {
	public double[] x;

	public Point(double[] x) {
		this.x = x;
	}
}
