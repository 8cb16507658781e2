/*
 * Wraps another provider and refuses any Double outside min to max before passing it on; reads go
 * straight to the wrapped provider.
 */
package lt.allerex.gmj.propertySheet;

public class DoubleChecker extends SimplePropertyProvider
{
	public Object get() { return(provider.get()); }

	public void set(Object value) throws InvalidPropertyException
	{
		double v = ((Double)value).doubleValue();
		// Bounds are inclusive: with min 0 and max 1, 1.0 passes and 1.5 throws.
		if((v < min) || (v > max))
			throw(new InvalidPropertyException("Out of bounds"));
		provider.set(value);
	}

	public DoubleChecker(PropertyProvider provider, double min, double max)
	{
		this.provider = provider;
		this.min = min; this.max = max;
	}

	private PropertyProvider provider;
	private double min, max;
}
