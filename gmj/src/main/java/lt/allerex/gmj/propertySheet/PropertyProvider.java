package lt.allerex.gmj.propertySheet;

/**
 * Holds one property value; set refuses a value it cannot take.
 */
public interface PropertyProvider extends PropertyNotifier
{
	Object get();

	void set(Object value) throws InvalidPropertyException;
}
