/*
 * Checked exception thrown when a property value is refused, carrying the reason.
 */
package lt.allerex.gmj.propertySheet;

public class InvalidPropertyException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidPropertyException(String reason) { super(reason); }
}
