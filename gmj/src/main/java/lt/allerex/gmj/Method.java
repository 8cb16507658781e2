package lt.allerex.gmj;

import lt.allerex.gmj.propertySheet.PropertyManager;

/**
 * A minimisation algorithm. run logs every evaluation and returns the best result found.
 */
public interface Method {
	Result run(ResultLogger logger, Task task) throws Exception;

	/**
	 * The number of evaluations made by the last run so far.
	 */
	int iterations();

	void customize(PropertyManager manager);
}
