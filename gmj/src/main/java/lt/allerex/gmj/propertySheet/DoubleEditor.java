/*
 * Text-field editor for a Double property: it shows the value's toString and parses typed text
 * with the Double constructor.
 */
package lt.allerex.gmj.propertySheet;

public class DoubleEditor extends StringablePropertyEditor implements PropertyStringer
{
	public String getAsString() { return(provider.get().toString()); }

	public void setAsString(String text) throws InvalidPropertyException
	{
		try
		{
			provider.set(new Double(text));
		}
		catch(NumberFormatException x)
		{
			// Parse failures become InvalidPropertyException, so the base editor marks the field
			// red.
			throw(new InvalidPropertyException("Invalid number format"));
		}
	}

	public DoubleEditor(PropertyProvider provider)
	{
		this.provider = provider;
		this.provider.addObserver(this);
		setStringer(this);
	}

	private PropertyProvider provider;
}
