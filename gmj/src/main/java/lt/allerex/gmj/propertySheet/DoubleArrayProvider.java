/*
 * Exposes one element of a double array as a property, boxing it to a Double on get and unboxing
 * the Double passed to set.
 */
package lt.allerex.gmj.propertySheet;

public class DoubleArrayProvider extends SimplePropertyProvider
{
	public Object get() { return(new Double(array[index])); }

	public void set(Object value) throws InvalidPropertyException
	{
		array[index] = ((Double)value).doubleValue();
	}

	// 2do : bounds-checks

	public DoubleArrayProvider(double[] array, int index)
	{	this.array = array; this.index = index; }

	private double[] array;
	private int index;
}
