package lt.selmera.chart.mapper;

import java.text.NumberFormat;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AxisScale;

/**
 * Base class that implements all required methods to
 * map any double value to a linear axis. This mapper
 * is <em>integer-alligh</em>, which means it calculates
 * axis boundaries and stick to them rather than intervals
 * provided in the updateRange calls.
 */
public class MathAxisMapper extends AbstractAxisMapper
{
	/**
	 * Computed scale that represents this mapper on the diagram.
	 */
	private AxisScale scale;

	/**
	 * Computed range boundaries.
	 */
	protected final NormalizedMathRange range;

	/**
	 * Number format used for scale labels. By default is <code>null</code>,
	 * and a default format is used.
	 */
	private NumberFormat numberFormat = null;

	/**
	 * Boolean value indicating whether the calculated range / scale should be
	 * recalculated with grops to automatically corresponding step size.
	 * Used when handling interval on the diagram.
	 */
	private boolean adjusting = true;

	/**
	 * Creates a new, empty mapper with initial range handling method.
	 */
	public MathAxisMapper()
	{
		// -Double.MAX_VALUE is the most negative double, so this pair starts with the minimum
		// far above the maximum.
		this(Double.MAX_VALUE, -Double.MAX_VALUE);
	}

	/**
	 * Creates a new axis mapper with specified initial range.
	 * Zero initial values can be passed to specified chart that
	 * does not yet have any points to display. Range will be extended
	 * whenever a new value beyond current range is added.
	 *
	 * @param min initial minimum
	 * @param max initial maximum
	 */
	public MathAxisMapper(double min, double max)
	{
		range = new NormalizedMathRange(min, max);
	}

	/**
	 * Sets mimimum mark count for a single visible range.
	 *
	 * @param count non-zero, positive count of mark units.
	 */
	public void setMinimumSteps(int count)
	{
		range.setMinimumSteps(count);
	}

	/**
	 * Sets range.
	 * If {@link #isAdjusting()} is set, new range is trimmed up to
	 * the nearest step sizes.
	 * @param minimum
	 * @param maximum
	 */
	public void setRange(final double minimum, final double maximum)
	{
		range.setRange(minimum, maximum);
		// Dropping the cached scale makes the next ensureScale readjust the range and build a new
		// scale.
		scale = null;
		fireMappingChanged();
	}

	public boolean isAdjusting()
	{
		return adjusting;
	}

	/**
	 * Does not clear the scale, so the new setting applies only after the next setRange or
	 * updateRange.
	 */
	public void setIsAdjusting(boolean adjusting)
	{
		this.adjusting = adjusting;
	}

	/**
	 * Gets range of this mapper.
	 */
	public MathRange getRange()
	{
		// Goes through ensureScale so callers see the range after any pending adjustment.
		ensureScale();
		return range;
	}

	/**
	 * Gets current used axis scale.
	 * @return scale for this mapper.
	 */
	public AxisScale getScale()
	{
		ensureScale();
		return scale;
	}

	/**
	 * Maps a value on the range to a relative position.
	 *
	 * @param pos value to map
	 * @return position as a value from zero to one.
	 */
	public double map(double pos)
	{
		ensureScale();
		return range.map(pos);
	}

	/**
	 * Inverse mapping - translates a value from a floating-point
	 * interval [0..1] to a value matching appropriate range.
	 *
	 * @param pos position to map back to the value, shall be
	 *            from [0..1] range.
	 * @return concrete value based on the range.
	 */
	public Object mapBack(double pos)
	{
		ensureScale();
		return new Double(range.mapBack(pos));
	}

	/**
	 * Maps a value on this axis to a relative position.
	 *
	 * @param key value to map
	 * @return position as a value from zero to one.
	 */
	public double map(Object key)
	{
		ensureScale();
		// key must be a Number; anything else throws ClassCastException.
		return map(((Number)key).doubleValue());
	}

	/**
	 * Sets new range to this mapper.
	 *
	 * @param val value to extend the range.
	 */
	public void updateRange(double val)
	{
		// Values already inside the range neither change it nor fire an event.
		if(!range.inRange(val))
		{
			range.updateRange(val);
			scale = null;
			fireMappingChanged();
		}
	}

	/**
	 * Creates the scale if not yet created.
	 */
	private void ensureScale()
	{
		if(scale == null)
		{
			// Adjustment runs only while no scale is cached, so once per invalidation, and always
			// before the scale is built.
			adjustRange(range);
			scale = createScale();
		}
	}

	/**
	 * Adjusts both scale and range of this mapper.
	 */
	protected void adjustRange(NormalizedMathRange range)
	{
		range.adjustSteps();
		// Steps are always adjusted, but bounds are rounded to them only in adjusting mode.
		if(adjusting)  range.adjustRange();
	}


	/**
	 * Formats the given precise value by length and its precision.
	 * @param key value to format
	 * @return formatted string representation of precise value.
	 */
	public String formatKey(Object key)
	{
		ensureScale();
		return range.formatPrecise(((Number)key).doubleValue());
	}

	/**
	 * Creates a scale that will be used in this mapper.
	 * @return new (non-null) scale instance.
	 */
	protected AxisScale createScale()
	{
		// The scale holds this mapper's range object itself, so later range changes show through
		// it.
		MathAxisScale scale = new MathAxisScale(range);
		scale.setNumberFormat(numberFormat);
		return scale;
	}

	/**
	 * Sets a new number format for the scale labels.
	 *
	 * @param numberFormat new number format for formatting labels,
	 * may be <code>null</code>.
	 */
	public NumberFormat getNumberFormat()
	{
		return numberFormat;
	}

	public void setNumberFormat(NumberFormat numberFormat)
	{
		this.numberFormat = numberFormat;
		// Updates the cached scale in place. The cast requires any createScale override to return
		// a MathAxisScale.
		if(scale != null)
			((MathAxisScale)scale).setNumberFormat(numberFormat);
	}
}
