/*
 * Each run draws maxIterations points, one coordinate at a time, uniformly within the box. It
 * evaluates and logs each point as it goes and keeps the first of the lowest values.
 */
package lt.allerex.gmj.methods;

import lt.allerex.gmj.Domain;
import lt.allerex.gmj.Method;
import lt.allerex.gmj.Point;
import lt.allerex.gmj.Result;
import lt.allerex.gmj.ResultLogger;
import lt.allerex.gmj.Task;
import lt.allerex.gmj.propertySheet.FieldProvider;
import lt.allerex.gmj.propertySheet.IntChecker;
import lt.allerex.gmj.propertySheet.IntEditor;
import lt.allerex.gmj.propertySheet.PropertyManager;
import lt.allerex.gmj.propertySheet.SimpleProperty;

/**
 * Random search: evaluates the task at points drawn uniformly from its domain, logs each one and
 * returns the lowest.
 */
public class MonteCarlo implements Method {
	/**
	 * The number of evaluations a run makes.
	 */
	public int maxIterations = 1000000;

	/**
	 * Volatile because iterations() is read from another thread while run loops.
	 */
	private volatile int iterations;

	public Result run(ResultLogger logger, Task task) {
		Domain domain = task.domain();
		java.util.Random random = new java.util.Random();
		Result best = null;
		iterations = 0;
		for (int i = 1; i <= maxIterations; i++) {
			double[] x = new double[domain.min.length];
			for (int d = 0; d < x.length; d++)
				x[d] = domain.min[d] + (domain.max[d] - domain.min[d]) * random.nextDouble();
			Point point = new Point(x);
			Result result = new Result(i, point, task.f(point));
			// Set before logging, so a logger reading iterations() counts the result it is given;
			// an AbortedError thrown from log ends the run here.
			iterations = i;
			logger.log(result);
			// Strict < keeps the earlier of equal values.
			if (best == null || result.value < best.value)
				best = result;
		}
		// null when maxIterations is below 1, a value the property sheet's range of 1 to 100000000
		// refuses.
		return best;
	}

	public int iterations() {
		return iterations;
	}

	public void customize(PropertyManager manager) {
		manager.add(new SimpleProperty("Iterations",
				new IntEditor(new IntChecker(new FieldProvider(this, "maxIterations"), 1, 100000000))));
	}
}
