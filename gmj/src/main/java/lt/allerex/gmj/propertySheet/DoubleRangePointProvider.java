/*
 * Adds to the min/max pair a point x that is kept between the bounds. Moving a bound past x drags
 * x to that bound. An x outside the bounds is refused but kept in realXValue, so a later bound
 * change that makes room writes it into x.
 */
package lt.allerex.gmj.propertySheet;

public class DoubleRangePointProvider extends DoubleRangeProvider
{
	public void refresh()
	{
		// Also refreshes the x view, which the base refresh does not cover.
		super.refresh();
		xKeyer.refreshed();
	}

	public void set(Object key, Object value) throws InvalidPropertyException
	{
		// A pending refused x value counts as x here, so bounds are compared against the value
		// that was asked for.
		double x = (realXValue == null) ? (((Double)this.x.get()).doubleValue()) : (((Double)realXValue).doubleValue());
		double min = ((Double)this.min.get()).doubleValue();
		double max = ((Double)this.max.get()).doubleValue();
		double v = ((Double)value).doubleValue();
		if(key == this.min)
		{
			this.min.set(value);
			if(v > max)
			{
				this.max.set(value);
				maxKeyer.refreshed();
			}
			// Example: min 0, x 5, max 10; setting min to 7 pushes x to 7.
			if(v > x)
			{
				this.x.set(realXValue = value);
				xKeyer.refreshed();
			}
			else if(realXValue != null)
			{
				this.x.set(realXValue);
				xKeyer.refreshed();
				realXValue = null;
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
			if(v < x)
			{
				this.x.set(realXValue = value);
				xKeyer.refreshed();
			}
			else if(realXValue != null)
			{
				this.x.set(realXValue);
				xKeyer.refreshed();
				realXValue = null;
			}
		}
		if(key == this.x)
		{
			// Stored before the checks so a refused value survives. With max 10, x 12 is refused;
			// a later max of 15 writes 12 into x.
			realXValue = value;
			if(v < min)
				throw(new InvalidPropertyException("Out of bounds"));
			if(v > max)
				throw(new InvalidPropertyException("Out of bounds"));
			// Accepted, so there is no pending value left.
			realXValue = null;
			this.x.set(value);
		}
	}

	public DoubleRangePointProvider(PropertyProvider min, PropertyProvider x, PropertyProvider max)
	{
		super(min, max);

		this.x = x;
		this.x.addObserver(this);
		xKeyer = new PropertyKeyer(this, this.x);

	}

	private Object realXValue = null;
	protected PropertyProvider x;
	public PropertyKeyer xKeyer;
}
