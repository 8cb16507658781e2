/*
 * Exposes one slot of an Object array as a property: get and set read and write array[index]
 * directly, and refreshed passes notifications on through refresh.
 */
package lt.allerex.gmj.propertySheet;

public class ArrayElementProvider extends SimplePropertyProvider
{
	public Object get() { return(array[index]); }

	public void set(Object value) throws InvalidPropertyException
	{
		array[index] = value;
	}

	public void refreshed() { refresh(); }

	public ArrayElementProvider(Object[] array, int index)
	{	this.array = array; this.index = index; }

	private Object[] array;
	private int index;
}
