package lt.allerex.gmj.propertySheet;

/**
 * Where tasks and methods put their parameters.
 */
public interface PropertyManager
{
	void add(Property property);

	void removeAll();

	/**
	 * Called after a batch of add or removeAll.
	 */
	void complete();
}
