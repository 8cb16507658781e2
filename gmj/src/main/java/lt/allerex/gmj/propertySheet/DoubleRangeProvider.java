/*
 * Couples two Double providers as a min/max pair that never cross: setting one bound past the
 * other moves the other bound to the same value. Views reach each bound through the public keyers,
 * whose key is the bound provider itself.
 */
package lt.allerex.gmj.propertySheet;

public class DoubleRangeProvider implements KeyedPropertyProvider
{
	/**
	 * Observers are not stored; notifications go out through the keyers.
	 */
	public void addObserver(PropertyObserver observer) { }

	public void refresh()
	{
		minKeyer.refreshed();
		maxKeyer.refreshed();
	}

	public void refreshed() { refresh(); }

	public Object get(Object key) { return(((PropertyProvider)key).get()); }

	public void set(Object key, Object value) throws InvalidPropertyException
	{
		double min = ((Double)this.min.get()).doubleValue();
		double max = ((Double)this.max.get()).doubleValue();
		double v = ((Double)value).doubleValue();
		// Keys are compared by identity, so only the exact min or max provider selects a branch,
		// and any other key changes nothing.
		if(key == this.min)
		{
			this.min.set(value);
			// Example: min 2, max 5; setting min to 8 sets max to 8 too.
			if(v > max)
			{
				this.max.set(value);
				maxKeyer.refreshed();
			}
		}
		if(key == this.max)
		{
			this.max.set(value);
			if(v < min)
			{
				this.min.set(value);
				minKeyer.refreshed();
			}
		}
	}

	public DoubleRangeProvider(PropertyProvider min, PropertyProvider max)
	{
		this.min = min; this.max = max;
		this.min.addObserver(this); this.max.addObserver(this);
		minKeyer = new PropertyKeyer(this, this.min);
		maxKeyer = new PropertyKeyer(this, this.max);
	}

	protected PropertyProvider min;
	protected PropertyProvider max;
	public PropertyKeyer minKeyer;
	public PropertyKeyer maxKeyer;
}
