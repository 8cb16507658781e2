package lt.allerex.gmj.propertySheet;

/**
 * Converts a property to and from the text of its editor.
 */
public interface PropertyStringer extends PropertyNotifier
{
	String getAsString();

	void setAsString(String text) throws InvalidPropertyException;
}
