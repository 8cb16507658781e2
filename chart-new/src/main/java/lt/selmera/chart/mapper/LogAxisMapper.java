package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.Format;
import java.text.NumberFormat;

import lt.selmera.chart.style.enums.AxisNumberFormat;
import lt.selmera.chart.util.DoubleComparator;

/**
 * This class implements AxisMapper with AnalogAxisMapperRange interface for
 * Logarithmic mapping.<br>
 * <i>Implementation note: </i> Cannot be used with Negative or zero values
 * since they cannot be logarithmically portrayed.
 * <p>
 * On the mapped axis, values are positioned logarithmically: each
 * consecutive major mark equals the previous one multiplied by the
 * logarithmic base.
 * <p>
 * To change the logarithmic base use the {@link #setBase(double)} method. If
 * it is not set, the default base value is 10.0.
 * <p>
 * <i>Implementation note:</i>
 * <ul>
 * <li>The base must satisfy b &gt; 0 and b != 1, otherwise an
 * IllegalArgumentException is thrown.</li>
 * </ul>
 */

public class LogAxisMapper extends AnalogAxisMapper<LogMathRange> {
	private static final long serialVersionUID = 47925861475303114L;

	/**
	 * The same listener object is registered on mapperRange and also called directly by setRange
	 * and setBase.
	 */
	private final AxisMapperRangeListener rangeListener = new RangeListener();

	protected final LogMathRange totalRange;

	protected final AxisMapperRange mapperRange;

	protected final LogMathRange range;

	private AxisScale scale = null;

	private NumberFormat numberFormat = null;

	private boolean drawSubscale = true;

	private AxisNumberFormat numberFmt = AxisNumberFormat.EXPONENTIAL;

	/**
	 * Creates a new Axis Mapper for numbers ranged from 1 to 100.
	 * 
	 */
	public LogAxisMapper() {
		this(1.0, 100.0, new SimpleAxisMapperRange());
	}

	/**
	 * Creates a new Axis Mapper for numbers ranged from <code>minimum</code> to
	 * <code>maximum</code>.
	 * 
	 * @param minimum
	 *            the minimum value
	 * @param maximum
	 *            the maximum value
	 */
	public LogAxisMapper(double minimum, double maximum) {
		this(minimum, maximum, new SimpleAxisMapperRange());
	}

	/**
	 * Creates a new Axis Mapper for numbers ranged from <code>minimum</code> to
	 * <code>maximum</code>. The Mapping range of computed positions between [0,
	 * ... , 1] will be mapped to [min, ..., max].
	 * 
	 * @param minimum
	 *            the minimum value
	 * @param maximum
	 *            the maximum value
	 * @param mapperRange
	 */
	public LogAxisMapper(double minimum, double maximum,
			AxisMapperRange mapperRange) {
		this(new LogMathRange(minimum, maximum), mapperRange);
	}

	/**
	 * @param totalRange
	 * @param mapperRange
	 */
	protected LogAxisMapper(LogMathRange totalRange, AxisMapperRange mapperRange) {
		this.totalRange = totalRange;
		this.mapperRange = mapperRange;

		this.mapperRange.addListener(rangeListener);

		// The visible range is the part of totalRange picked by the [0, 1] window. Since
		// totalRange floors its minimum exponent, a total range 5..100 has exponents 0..2, so
		// window 0..0.5 maps back to 1..10, not to 5..10.
		range = createRange(totalRange.mapBack(mapperRange.getMinimum().doubleValue()),
				totalRange.mapBack(mapperRange.getMaximum().doubleValue()));
		// adjustRange recomputes the exponents unfloored, so the visible range maps its own
		// minimum to 0. totalRange keeps the floored minimum exponent.
		this.range.adjustStep();
		this.range.adjustRange();
	}

	protected LogMathRange createRange(double minimum, double maximum) {
		return new LogMathRange(minimum, maximum);
	}

	/**
	 * Sets scale tick labels number format.
	 * 
	 * @param numberFormat
	 *            scale tick labels number format.
	 */
	public void setCustomNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
		if (scale != null) {
			((LogAxisScale) scale).setCustomNumberFormat(numberFormat);
		}
	}

	/**
	 * Sets format for the numbers in the scale. For possible values see
	 * {@link AxisNumberFormat} enumeration constants.
	 * 
	 * @param numberFmt
	 *            number format for the numbers in the scale.
	 */
	public void setNumberFormat(AxisNumberFormat numberFmt) {
		// Rejecting null here means createScale never passes null to the scale, whose setter also
		// throws.
		if (numberFmt == null) {
			throw new IllegalArgumentException(
					"You must use enumeration, can't be null.");
		}
		this.numberFmt = numberFmt;
		if (scale != null) {
			((LogAxisScale) scale).setNumberFormat(numberFmt);
		}
	}

	/**
	 * Sets the range between the specified minimum and maximum and makes the
	 * whole range visible.
	 * 
	 * @param minimum
	 *            the minimum value
	 * @param maximum
	 *            the maximum value
	 */
	public void setRange(double minimum, double maximum) {
		// The visible window becomes the image of the requested bounds. With 5..100 this is about
		// 0.35..1, because the total minimum exponent is floored to 0.
		totalRange.setRange(minimum, maximum);
		setVisibleRange(totalRange.getMinimum(), totalRange.getMaximum());

		// notify the listeners
		this.rangeListener.rangeChanged(mapperRange);
	}

	/**
	 * Gets non-adjusted range, set by {@link #setRange(double, double)}.
	 * 
	 * @see lt.selmera.chart.mapper.AxisMapper#getRange()
	 */
	@Override
	public LogMathRange getRange() {
		return totalRange;
	}

	/**
	 * Gets the logarithmic axis scale to show marks and labels associated with
	 * the range. The scale is created lazily.
	 * 
	 * @see AxisScale
	 */
	public AxisScale getScale() {
		if (scale == null) {
			scale = this.createScale();
		}

		return scale;
	}

	/**
	 * Sets whether the sub-scale is drawn.
	 * 
	 * @param drawSubscale
	 *            if true then the sub-scale is drawn.
	 */
	public void setDrawSubScale(boolean drawSubscale) {
		((LogAxisScale) getScale()).setDrawSubScale(drawSubscale);
		this.drawSubscale = drawSubscale;
	}

	/**
	 * This method maps a number to a position between <code>0</code> and
	 * <code>1</code> within the visible range. Zero is mapped to
	 * <code>0</code>.
	 * 
	 * @param value
	 *            a number
	 */
	public double map(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new IllegalArgumentException(
					"NaN or Infinite values can't be mapped.");
		}
		// Zero returns 0 instead of reaching range.map, which throws for non-positive values.
		// Negative values still throw.
		if (value == 0.0) {
			return 0.0;
		}
		return range.map(value);
	}

	/**
	 * This method maps back a value from range [0 .. 1] to the original value.
	 * 
	 * @param value
	 *            a value to be mapped back
	 * 
	 */
	@Override
	public Object mapBack(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new IllegalArgumentException(
					"NaN or Infinite values can't be mapped back.");
		}
		return range.mapBack(value);
	}

	/**
	 * This method maps a number to a position between <code>0</code> and
	 * <code>1</code>. See {@link #map(double)}.
	 * 
	 * @param value
	 *            a number
	 * 
	 */
	public double map(Object value) {
		// The value must be a Number. Other types throw ClassCastException, and null throws
		// NullPointerException.
		return map(((Number) value).doubleValue());
	}

	/**
	 * Updates the range of the mapper by some point.
	 * 
	 * @param value
	 *            the point to fit within. Exception is thrown if the value is
	 *            equal to zero or smaller than zero.
	 */
	public void updateRange(double value) {
		// inRange throws for zero or negative values, so such points are rejected here before
		// totalRange.updateRange, which would ignore them.
		if (totalRange.inRange(value)) {
			return;
		}

		// The total range grows, and the window is recomputed so the visible range also covers
		// the point.
		double visibleMin = Math.min(range.getMinimum(), value);
		double visibleMax = Math.max(range.getMaximum(), value);
		totalRange.updateRange(value);
		setVisibleRange(visibleMin, visibleMax);
		this.rangeListener.rangeChanged(mapperRange);

		// reset the scale
		scale = null;

		fireMappingChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public String formatKey(Object key) {
		return key.toString();
	}

	/**
	 * Creates a new logarithmic scale to show marks and labels associated with
	 * the range.
	 * 
	 * @see LogAxisScale
	 */
	protected AxisScale createScale() {
		// The scale shares the visible range object, so later changes to the range show up in it
		// until the scale is dropped.
		LogAxisScale scale = new LogAxisScale(range);
		scale.setDrawSubScale(drawSubscale);
		// A custom format takes priority. The enumeration is not applied to the scale while a
		// custom format is set.
		if (numberFormat != null) {
			scale.setCustomNumberFormat(numberFormat);
		} else {
			scale.setNumberFormat(numberFmt);
		}

		return scale;
	}

	public int getElementCount() {
		return 0;
	}

	/**
	 * Sets the base of the logarithm used for mapping.
	 * 
	 * @param base
	 *            a mapping base value satisfying b>0 and b!=1
	 */
	public void setBase(double base) {
		// NaN has to be rejected first: every comparison with NaN is false, so it would pass the b
		// > 0 test below.
		if (Double.isNaN(base) || Double.isInfinite(base)) {
			throw new IllegalArgumentException(
					"Logarithm base must be a number.");
		}
		if ((base <= 0.0) || DoubleComparator.equals(base, 1.0)) {
			throw new IllegalArgumentException("Logarithm base 'b' "
					+ "must satisfy b>0 and b!= 1");
		}

		// Both ranges run adjustRange inside setBase, so from here on totalRange's minimum
		// exponent is the exact logarithm rather than the floored one.
		totalRange.setBase(base);
		range.setBase(base);

		// The window is recomputed against the total range under the new base before the listener
		// rebuilds the visible range from it.
		setVisibleRange(range.getMinimum(), range.getMaximum());
		this.rangeListener.rangeChanged(mapperRange);

		// reset the scale
		scale = null;
	}

	/**
	 * Gets the range used to map the values between <code>0</code> and
	 * <code>1</code>.
	 * 
	 * @return the range of the mapper
	 */
	public AxisMapperRange getViewRange() {
		return mapperRange;
	}

	/**
	 * Sets the range of the mapper. It can be used to scale the visible view of
	 * the axis.
	 * 
	 * @param minimum
	 *            the minimum visible value of the total range
	 * @param maximum
	 *            the maximum visible value of the total range
	 */
	public void setVisibleRange(double minimum, double maximum) {
		// map the values into the total range and clamp them to [0, 1]
		minimum = totalRange.map(minimum);
		// Values outside the total range map below 0 or above 1. With total 1..100, 1000 maps to
		// 1.5 and is cut to 1. Only the lower end of the minimum and the upper end of the maximum
		// are clamped.
		minimum = Math.max(0, minimum);
		maximum = totalRange.map(maximum);
		maximum = Math.min(1, maximum);

		mapperRange.setRange(minimum, maximum);
	}

	/**
	 * Gets the currently visible range.
	 * 
	 * @return the visible range
	 */
	@Override
	public LogMathRange getVisibleRange() {
		return range;
	}

	/**
	 * Gets format used for the numbers in the scale.
	 * 
	 * @return enumeration constant representing number format used for the
	 *         numbers in the scale.
	 */
	public AxisNumberFormat getNumberFormat() {
		return numberFmt;
	}

	/**
	 * Gets scale tick labels custom number format or null if no formats are
	 * used.
	 * 
	 * @return NumberFormat used for the numbers in the scale or null.
	 */
	public NumberFormat getCustomNumberFormat() {
		return numberFormat;
	}

	/**
	 * Gets scale tick labels format.
	 * 
	 * @return array with one element if custom format or the exponential
	 *         format is used, otherwise an array of four formats.
	 */
	@Override
	protected Format[] getFormats() {
		if (numberFormat != null) {
			return new Format[] { numberFormat };
		}

		Format[] formats = ((LogAxisScale) getScale()).getFormats();

		// The indices follow LogAxisScale.getFormats: 0 exponent, 1 default, 2 custom (unset while
		// this mapper has none), 3 US, 4 the range's last label format.
		if (numberFmt == AxisNumberFormat.EXPONENTIAL) {
			return new Format[] { formats[0] };
		} else {
			return new Format[] { formats[1], formats[2], formats[3], formats[4] };
		}
	}

	/**
	 * Keeps the visible range in sync with the mapper range.
	 * 
	 */
	class RangeListener implements AxisMapperRangeListener, Serializable {
		private static final long serialVersionUID = -5407057991554834221L;

		/**
		 * The visible range is not touched here. Only the scale is dropped, since it holds marks
		 * computed for the old range.
		 */
		public void rangeAdjusting(AxisMapperRange range) {
			// reset the scale
			scale = null;

			fireMappingChanged();
		}

		/**
		 * @see lt.selmera.chart.mapper.AxisMapperRangeListener#rangeShifted(lt.selmera.chart.mapper.AxisMapperRange)
		 */
		public void rangeShifted(AxisMapperRange range) {
			// A shift moves only the minimum. setRangeMinimum keeps the existing exponent span and
			// value span of the visible range.
			double newMin = totalRange.mapBack(range.getMinimum().doubleValue());
			LogAxisMapper.this.range.setRangeMinimum(newMin);

			// reset the scale
			scale = null;

			// While the window is still adjusting, listeners are not notified here; rangeAdjusting
			// sends those notifications.
			if (!range.isAdjusting()) {
				fireMappingChanged();
			}
		}

		/**
		 * @see lt.selmera.chart.mapper.AxisMapperRangeListener#rangeChanged(lt.selmera.chart.mapper.AxisMapperRange)
		 */
		public void rangeChanged(AxisMapperRange range) {
			// map the [0, 1] positions back to real values
			double newMin = totalRange.mapBack(range.getMinimum().doubleValue());
			double newMax = totalRange.mapBack(range.getMaximum().doubleValue());

			// setRange floors the minimum exponent, and adjustRange then replaces both exponents
			// with exact logarithms. The visible range ends up with exact bounds: window 0.35..1
			// on total exponents 0..2 gives about 5..100.
			LogAxisMapper.this.range.setRange(newMin, newMax);
			LogAxisMapper.this.range.adjustRange();

			// reset the scale
			scale = null;

			if (!range.isAdjusting()) {
				fireMappingChanged();
			}
		}
	}
}
