package lt.allerex.gmj.propertySheet;

/**
 * Holds several coupled property values, told apart by a key.
 */
public interface KeyedPropertyProvider extends PropertyNotifier, PropertyObserver
{
	Object get(Object key);

	void set(Object key, Object value) throws InvalidPropertyException;
}
