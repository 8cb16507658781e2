package lt.allerex.gmj;

/**
 * One evaluation of a task: the iteration that made it, the point and the value found there.
 */
public class Result {
	public int iteration;
	public Point point;
	public double value;

	/**
	 * The empty result a log starts with: no point, and the largest value.
	 */
	public Result() {
		this(0, null, Double.MAX_VALUE);
	}

	public Result(int iteration, Point point, double value) {
		this.iteration = iteration;
		this.point = point;
		this.value = value;
	}
}
