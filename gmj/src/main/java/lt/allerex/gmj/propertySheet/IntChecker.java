/*
 * Wraps an Integer provider and refuses values outside min to max, passing the rest on; reads come
 * straight from the wrapped provider.
 */
package lt.allerex.gmj.propertySheet;

public class IntChecker extends SimplePropertyProvider
{
	public Object get() { return(provider.get()); }

	public void set(Object value) throws InvalidPropertyException
	{
		double v = ((Integer)value).intValue();
		// Bounds are inclusive: with min 1 and max 10, 0 and 11 throw.
		if((v < min) || (v > max))
			throw(new InvalidPropertyException("Out of bounds"));
		provider.set(value);
	}

	public IntChecker(PropertyProvider provider, int min, int max)
	{
		this.provider = provider;
		this.min = min; this.max = max;
		this.provider.addObserver(this);
	}

	private PropertyProvider provider;
	private int min, max;
}
