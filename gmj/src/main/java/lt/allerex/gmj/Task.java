package lt.allerex.gmj;

import lt.allerex.gmj.propertySheet.PropertyManager;

/**
 * An objective function over a box domain, to be minimised.
 */
public interface Task {
	Domain domain();

	double f(Point point);

	/**
	 * The profiles that the smoothing window shows, or null when the task has none.
	 */
	Elevation wienerDomain();

	/**
	 * Adds the task's parameters to a property sheet.
	 */
	void customize(PropertyManager manager);
}
