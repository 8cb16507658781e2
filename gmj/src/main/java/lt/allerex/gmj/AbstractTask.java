package lt.allerex.gmj;

/**
 * Base of the tasks: gives each task its profiles along the coordinates.
 */
public abstract class AbstractTask implements Task {
	private Elevation elevation;

	/**
	 * Made on the first call, then kept, so that its Refresh recomputes the same object.
	 */
	public synchronized Elevation wienerDomain() {
		if (elevation == null)
			elevation = new Elevation(this, 101);
		return elevation;
	}
}
