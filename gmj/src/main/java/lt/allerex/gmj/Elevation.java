package lt.allerex.gmj;

/**
 * Profiles of a task: for each dimension, the task's value at evenly spaced points along that
 * coordinate, the other coordinates held at the middle of the domain. getX()[d] and getY()[d]
 * hold the profile of dimension d.
 */
public class Elevation {
	protected final Task task;
	protected final int count;
	protected double[][] x;
	protected double[][] y;

	public String[] dimensions() {
		return task.domain().dimensions();
	}

	public double[][] getX() {
		return x;
	}

	public double[][] getY() {
		return y;
	}

	/**
	 * Evaluates the task again along every coordinate, e.g. after its parameters were changed.
	 */
	public void calculatePoints() {
		Domain domain = task.domain();
		int dims = domain.min.length;
		double[][] nx = new double[dims][count];
		double[][] ny = new double[dims][count];
		for (int d = 0; d < dims; d++) {
			double[] c = new double[dims];
			for (int i = 0; i < dims; i++)
				c[i] = (domain.min[i] + domain.max[i]) / 2;
			for (int k = 0; k < count; k++) {
				c[d] = domain.min[d] + (domain.max[d] - domain.min[d]) * k / (count - 1);
				nx[d][k] = c[d];
				ny[d][k] = task.f(new Point(c.clone()));
			}
		}
		x = nx;
		y = ny;
	}

	public Elevation(Task task, int count) {
		this.task = task;
		this.count = count;
		calculatePoints();
	}
}
