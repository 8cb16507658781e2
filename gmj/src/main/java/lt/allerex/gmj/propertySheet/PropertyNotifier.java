package lt.allerex.gmj.propertySheet;

public interface PropertyNotifier
{
	void addObserver(PropertyObserver observer);

	/**
	 * Tells the observers that the value has changed.
	 */
	void refresh();
}
