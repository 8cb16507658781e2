package lt.allerex.gmj.propertySheet;

/**
 * Told that the value it shows has changed.
 */
public interface PropertyObserver
{
	void refreshed();
}
