/*
 * Exposes a public field of an object, found by name through reflection, as a property. A failed
 * read prints the exception and yields null; a failed write prints it and throws
 * InvalidPropertyException.
 */
package lt.allerex.gmj.propertySheet;

import java.lang.reflect.Field;

public class FieldProvider extends SimplePropertyProvider
{
	public Object get()
	{
		try { return(field.get(container)); }
		catch(Exception e) { System.out.println(e); }
		return(null);
	}
	
	public void set(Object value) throws InvalidPropertyException
	{
		try { field.set(container, value); }
		catch(Exception e)
		{ System.out.println(e); throw(new InvalidPropertyException("Invalid field")); }
	}

	public void refreshed() { refresh(); }

	public FieldProvider(Object container, String name)
	{
		this.container = container;
		// getField finds only public fields, inherited ones included; if the lookup fails, field
		// is null.
		try { field = this.container.getClass().getField(name); }
		catch(Exception e) { field = null; }
	}

	private Object container;
	private Field field;
}
