package lt.allerex.gmj;

/**
 * Base of the tasks: gives each task its profiles along the coordinates.
 */
public abstract class AbstractTask implements Task {
	private Elevation elevation;

	/**
	 * Made on the first call, then kept: each Start and its Refresh recompute the same object.
	 */
	public synchronized Elevation wienerDomain() {
		if (elevation == null)
			elevation = new Elevation(this, 101);
		return elevation;
	}
}
