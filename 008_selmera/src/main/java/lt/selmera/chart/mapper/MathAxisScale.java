package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import lt.selmera.chart.AxisScale;

/**
 * Implementation of an axis scale that uses a
 * MathRange object for all of the data and results.
 */
public class MathAxisScale implements AxisScale, Serializable
{
	/**
	 * The (cached) range represented by this scale.
	 * Range is used as to compute the label formats.
	 */
	protected final NormalizedMathRange range;

	/**
	 * Default sub-scale that can be used to examine scale in greater detail.
	 * The sub-scale is initially <code>null</code> and created only on first demand.
	 */
	private AxisScale subScale;

	/**
	 * Custom number format used to format labels.
	 * When <code>null</code>, a locale-sensitive format is used.
	 */
	private NumberFormat numberFormat = null;

	/**
	 * Constructs a new axis scale that will be totaly controlled by the given
	 * range. No internal range is created.
	 *
	 * @param range computed range (most often internal range from the
	 *              mapper that provided this scale).
	 */
	public MathAxisScale(NormalizedMathRange range)
	{
		this.range = range;
	}

	/**
	 * Maps a distinct mark value onto a one-dimentional axis.
	 * Returned equals to {@link NormalizedMathRange#map(double)}
	 * of its positioned value.
	 *
	 * @param mark mark value to translate, must be [0..getMarkCount() - 1]
	 * @return position of the mark, must be between [0..1]
	 */
	public double mapMark(int mark)
	{
		// Mark values are firstMark + mark * step, then mapped to [0..1]. With first mark 0 and
		// step 10, mark 3 gives 30.
		double value = (double)mark * range.getStep() + range.getFirstMark();
		return range.map(value);
	}

	/**
	 * Searches for the closest possible mark on the range
	 * and returns its index. If the value does not correspond to
	 * a distinct mark, then closest valid one should be returned.
	 * Messing with this method can cause unpredictable or wrong results,
	 * since chart may use it to map some points to the marks on labels.
	 *
	 * @param x value to be found nearest mark for, in range 0.0 - 1.0
	 * @return index of the closest possible mark.
	 */
	public int findNearestMark(double x)
	{
		int markIndex;
		// Inverse of mapMark: x times the width is the offset from the minimum; subtract the first
		// mark's offset and count in steps. For range 5..105, first mark 10, step 10 and x = 0.35:
		// (35 - 5) / 10 = 3, the mark at 40.
		markIndex = (int)Math.round((x * range.getRange() - (range.getFirstMark() - range.getMinimum())) / range.getStep());

		// Clamped so the index is always a valid mark.
		if(markIndex < 0) markIndex = 0;
		if(markIndex >= range.getStepCount()) markIndex = range.getStepCount() - 1;

		return markIndex;
	}

	/**
	 * Gets total mark count that can be found on the range.
	 * <br/>
	 * This number equals to {@link lt.selmera.chart.mapper.NormalizedMathRange#getStepCount()}
	 * of the range.
	 *
	 * @return mark count.
	 */
	public int getMarkCount()
	{
		return range.getStepCount();
	}

	/**
	 * Returns an appropriate label for given mark.
	 *
	 * @return text somehow describing the given mark.
	 */
	public String getLabelAt(int mark)
	{
		return formatKey(range.getFirstMark() + range.getStep() * mark);
	}

	/**
	 * Locale of the cached locale-sensitive format.
	 */
	private Locale locale  = null;
	/**
	 * Cached locale-sensitive format, used when no custom format is set.
	 */
	private NumberFormat cachedFormat = null;
	static private NumberFormat usFormat = null;

	/**
	 * Returns an appropriate label for given mark.
	 *
	 * @param locale to be used for label formatting.
	 * @return text somehow describing the given mark.
	 */
	public String getLabelAt(final int mark, final Locale locale)
	{
		// Only one locale's format is cached; asking for another locale replaces it.
		if(numberFormat == null)
		{
			NumberFormat format;
			if(locale.equals(getLocale()) && getCachedFormat() != null)
			{
				format = getCachedFormat();
			}
			else
			{
				setLocale(locale);
				format = NumberFormat.getInstance(locale);
				setCachedFormat(format);
			}
			try
			{
				String nonLocalizedFormat = getLabelAt(mark);
				// The unlocalized label from range.format uses a '.' decimal point, so it is
				// parsed in US format and reformatted in the requested locale.
				return format.format(getUsFormat().parse(nonLocalizedFormat).doubleValue());
			}
			catch(ParseException e)
			{
				// Labels that cannot be parsed are returned unlocalized.
				return getLabelAt(mark);
			}
		}
		try
		{
			String nonLocalizedFormat = getLabelAt(mark);
			// A custom format takes precedence, and the locale argument is then not used.
			return numberFormat.format(getUsFormat().parse(nonLocalizedFormat).doubleValue());
		}
		catch(ParseException e)
		{
			return getLabelAt(mark);
		}
	}	
	/**
	 * Formats the given precise value by length and its precision.
	 * @param value double value to format
	 * @return formatted string representation of precise value.
	 */
	protected String formatKey(double value)
	{
		return range.format(value);
	}

	/**
	 * Gets the sub-scale (cached).
	 * If subScale is <code>null</code>, then a new sub-scale is
	 * initialized using {@link #createSubScale()} method.
	 *
	 * @return constructed subScale
	 */
	public AxisScale getSubScale()
	{
		if(subScale == null) subScale = createSubScale();
		return subScale;
	}

	/**
	 * Constructs a new default sub-scale. New scale is a more
	 * detailed MathAxisScale built on a copy of this scale's
	 * range, using a smaller step.
	 */
	protected AxisScale createSubScale()
	{
		return new SubScale(range);
	}

	public void setNumberFormat(NumberFormat numberFormat)
	{
		this.numberFormat = numberFormat;
	}
	
	public static class SubScale extends MathAxisScale
	{
		public SubScale(NormalizedMathRange range)
		{

			// The sub-scale gets its own range object, and setStep below is applied to that
			// object, not to the range passed in.
			super(new NormalizedMathRange(range));

			double basicStep = range.getStep();
			double step = basicStep;

			// normalize the step by powers of ten until it is about 1 or 5
			int mul;
			// Precondition: the parent step must be 1 or 5 times a power of ten. Any other value,
			// including 0, negative steps and NaN, never leaves this loop. Step 50 normalizes to
			// 5, giving a sub-step of 10; step 0.1 normalizes to 1, giving 0.05.
			while(true)
			{
				if(0.9 < step && step < 1.1)
				{
					mul = 2;
					break;
				}
				if(4.9 < step && step < 5.1)
				{
					mul = 5;
					break;
				}
				step = step > 1 ? step / 10 : step * 10;
			}

			double newStep = basicStep / mul;

			this.range.setStep(newStep);
		}

		public String getLabelAt(int mark)
		{
			// Sub-scale marks carry no labels, so callers get null.
			return null;
		}

		public String getLabelAt(int mark, Locale locale)
		{
			return null;
		}
	}

	private Locale getLocale()
	{
		return locale;
	}

	private NumberFormat getCachedFormat()
	{
		return cachedFormat;
	}

	private void setLocale(final Locale locale)
	{
		this.locale = locale;
	}

	private void setCachedFormat(final NumberFormat format)
	{
		this.cachedFormat = format;
	}

	private static NumberFormat getUsFormat()
	{
		// Created lazily once and shared by all instances.
		if(usFormat==null)
		{
			usFormat = NumberFormat.getInstance(Locale.US);
		}
		return usFormat;
	}
}
