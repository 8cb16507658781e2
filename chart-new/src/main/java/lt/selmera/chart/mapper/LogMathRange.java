package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lt.selmera.chart.util.DoubleComparator;

/**
 * Logarithmic range of values. The range is bounded by a requested minimum
 * and maximum; internally the bounds are kept as exponents of the base.
 * <p>
 * To add a value to this range use {@link #updateRange(double)} method. The
 * range will adjust to fit the added value into it.
 * <p>
 * To set the range with specific borders use
 * {@link #setRange(Range)}.
 * <p>
 * <i>Implementation note:</i> If the argument includes NaN or Infinite values it
 * throws an IllegalArgumentException with a description message.<br>
 */
public class LogMathRange implements Range<Double>, Serializable {
	private static final long serialVersionUID = 1511119609826106798L;

	/**
	 * Minimum value of the exponent range.
	 */
	protected double min;

	/**
	 * Maximum exponent value of the range.
	 */
	protected double max;

	/**
	 * Stores the first label(major mark).
	 */
	protected double firstMark;

	/**
	 * The minimum real value range limitation.
	 */
	protected double requestedMin = 1;

	/**
	 * The maximum real value range limitation.
	 */
	protected double requestedMax = 100;

	/**
	 * The step between the exponents of consecutive marks.
	 */
	protected double step;

	/**
	 * Stores count of the steps in the range.
	 */
	protected int steps;

	/**
	 * Sets the number format precision.
	 */
	protected int precisionPlaces = 2;

	/**
	 * Stores precision.
	 */
	protected double precision = 0.01;

	/**
	 * The base of the logarithm.
	 */
	protected double base = 10d;

	/**
	 * The format used by the last call of {@link #format(double)}.
	 */
	private DecimalFormat lastNumberFormat = null;

	/**
	 * Creates a new range of values that have logarithmic representation.
	 * 
	 * @param min
	 *            the minimum value of the range
	 * @param max
	 *            the maximum value of the range
	 */
	public LogMathRange(double min, double max) {
		// The step must be set before setRange, because determineStepCount divides by it.
		adjustStep();
		setRange(min, max);
	}
	
	public LogMathRange(double min, double max, double base) {
		// setBase runs adjustRange on the default bounds 1..100, which also sets the step before
		// setRange.
		setBase(base);
		setRange(min, max);
	}

	/**
	 * Calculates the logarithm of the number with the base of this range.
	 * 
	 * @param number
	 *            the number to be logarithmed
	 * @return the logarithm of the number, or NaN if the number is not
	 *         positive
	 */
	protected double lg(double number) {
		if (number <= 0d) {
			return Double.NaN;
		}
		// Base 10 uses log10 directly, because ln(1000) / ln(10) evaluates to 2.9999999999999996
		// and flooring it would give 2 instead of 3.
		if (DoubleComparator.equals(base, 10d)) {
			return StrictMath.log10(number);
		}

		// lg(x) = ln(x) / ln(b)
		return StrictMath.log(number) / StrictMath.log(base);
	}

	/**
	 * Sets the range between the specified minimum and maximum.
	 * <p>
	 * The minimum exponent is floored.<br>
	 * 
	 * @param requestedMin
	 *            the minimum value
	 * @param requestedMax
	 *            the maximum value
	 */
	public void setRange(double requestedMin, double requestedMax) {
		// NaN passes this comparison because it is false, and is caught by the next check.
		if (requestedMin >= requestedMax) {
			throw new IllegalArgumentException(
					"Minimum must be lower than maximum.");
		}

		if (Double.isNaN(requestedMax) || Double.isNaN(requestedMin)
				|| Double.isInfinite(requestedMax)
				|| Double.isInfinite(requestedMin)) {
			throw new IllegalArgumentException(
					"The range values can't be NaN or Infinite.");
		}
		if (requestedMin == -Double.MAX_VALUE
				|| requestedMax == Double.MAX_VALUE) {
			throw new IllegalArgumentException(
					"The range must be between (-Double.MAX_VALUE..Double.MAX_VALUE).");
		}
		// Only the minimum is checked, since the maximum already exceeds it and is therefore
		// positive.
		if (requestedMin <= 0d) {
			throw new IllegalArgumentException(
					"Negative or zero values cannot be logarithmically portrayed.");
		}

		this.requestedMin = requestedMin;
		this.requestedMax = requestedMax;

		// Only the minimum exponent is floored. For 5..100 with base 10, min is 0 and max is 2, so
		// map(5) is about 0.35 rather than 0.
		min = Math.floor(lg(requestedMin));
		max = lg(requestedMax);
		firstMark = findFirstMark();
		determineStepCount();
	}

	/**
	 * Sets the range between the minimum and maximum of the given range.
	 * 
	 * @param range
	 *            the ranged values
	 */
	public void setRange(Range<Double> range) {
		setRange(range.getMinimum(), range.getMaximum());
	}

	/**
	 * Updates the minimum value of the range.
	 * 
	 * <p>
	 * <i>Implementation note:</i> The range is shifted, keeping the exponent
	 * span of both the range and the requested values.
	 * 
	 * @param requestedMin
	 *            the new minimum value of the range
	 */
	public void setRangeMinimum(double requestedMin) {
		if (requestedMin <= 0d) {
			throw new IllegalArgumentException(
					"Negative or zero values cannot be logarithmically portrayed.");
		}
		if (Double.isNaN(requestedMin) || Double.isInfinite(requestedMin)) {
			throw new IllegalArgumentException(
					"The range values can't be NaN or Infinite.");
		}

		// We should not change range, just move it
		double delta = this.max - this.min;

		// The exponent span is kept for the range and for the requested values. For 1..100 moved
		// to minimum 10, the exponents become 1..3 and the values become 10..1000.
		this.min = Math.floor(lg(requestedMin));

		// keep range diff
		this.max = this.min + delta;

		// keep requested range ratio, which is its exponent span
		delta = this.requestedMax / this.requestedMin;
		this.requestedMin = requestedMin;
		this.requestedMax = this.requestedMin * delta;
		this.firstMark = findFirstMark();
		determineStepCount();
	}

	/**
	 * Gets the minimum value of the range.
	 */
	public Double getMinimum() {
		return requestedMin;
	}

	/**
	 * Gets the maximum value of the range.
	 */
	public Double getMaximum() {
		return requestedMax;
	}

	/**
	 * Gets the count of marks in the range.
	 * 
	 * @return the count of steps
	 */
	public final int getStepCount() {
		// The count is recomputed on each call, so it reflects the current step and base.
		determineStepCount();

		return steps;
	}

	/**
	 * Gets step.
	 * 
	 * @return the step in logarithmical representation between consecutive
	 *         exponents
	 */
	public final double getStep() {
		return step;
	}

	/**
	 * Gets the size of the range.
	 * 
	 * @return the difference between the requested maximum and minimum.
	 */
	public final double getRange() {
		return getMaximum() - getMinimum();
	}

	/*
	 * The first mark is the requested minimum value of the range.
	 */
	public final double getFirstMark() {
		// This returns a real value, not an exponent; LogAxisScale takes its logarithm.
		return requestedMin;
	}

	/**
	 * Updates the range according to the specified point. Non-positive
	 * points are ignored.
	 * 
	 * @param point
	 *            the point that should be inside of the range
	 */
	public void updateRange(double point) {
		// Non-positive points are ignored. Otherwise the range can only widen.
		if(point>0)
		setRange(Math.min(requestedMin, point), Math.max(requestedMax, point));
	}

	/**
	 * Maps the value to its position in the range by the formula
	 * <code>(lg(value) - min) / (max - min)</code>.
	 * 
	 * @param value
	 *            the value to map
	 * @return the mapped position of the value
	 */
	public double map(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new IllegalArgumentException(
					"NaN or Infinite values can't be mapped.");
		}
		if (value <= 0d) {
			throw new IllegalArgumentException(
					"Negative or zero values cannot be logarithmically portrayed.");
		}

		if (getRange() == 0) {
			return Double.NaN;
		}

		// For exponents 0..2, map(10) = (1 - 0) / 2 = 0.5.
		return (lg(value) - min) / (max - min);
	}

	/**
	 * Gets the back-mapped value. Negative positions are treated as zero.
	 * 
	 * @see Range#mapBack(double)
	 */
	public double mapBack(double mappedOffset) {
		if (Double.isNaN(mappedOffset) || Double.isInfinite(mappedOffset)) {
			throw new IllegalArgumentException(
					"NaN or Infinite values can't be mapped back.");
		}
		if (mappedOffset == Double.MAX_VALUE
				|| mappedOffset == -Double.MAX_VALUE) {
			throw new IllegalStateException(
					"Invalid value. It must be from range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
		}

		if (getRange() == 0) {
			return Double.NaN;
		}

		// Negative positions clamp to the minimum. Positions above 1 are not clamped: on 1..100,
		// 1.5 maps back to 1000.
		if (mappedOffset < 0.0) {
			mappedOffset = 0.0;
		}
		return StrictMath.pow(base, mappedOffset * (max - min) + min);
	}

	/**
	 * Adjusts the range according to the step.
	 */
	public void adjustRange() {
		// These are exact logarithms with no floor, so after this map(requestedMin) is 0 and
		// map(requestedMax) is 1.
		min = lg(requestedMin);
		max = lg(requestedMax);

		if (requestedMin == Double.MAX_VALUE
				|| requestedMax == -Double.MAX_VALUE) {
			throw new IllegalStateException("Invalid range");
		}

		// Any step set through setStep is reset to 1 here.
		adjustStep();
		firstMark = findFirstMark();
		determineStepCount();
	}

	/**
	 * Returns true if the value matches the range.
	 * 
	 * @param value
	 *            the value to check
	 */
	public final boolean inRange(double value) {
		if (value <= 0d) {
			throw new IllegalArgumentException(
					"Negative or zero values cannot be logarithmically portrayed.");
		}
		return value >= requestedMin && value <= requestedMax;
	}

	/**
	 * Finds the first mark of the range.
	 * 
	 * @return the floored minimum exponent.
	 */
	protected double findFirstMark() {
		return Math.floor(min);
	}

	/**
	 * Determines the count of <b><i>steps</i></b>.<br>
	 * <p>
	 * <i>Implementation note:</i> When base &lt; 1 the total mark count
	 * <b><i>steps</i></b> equals 2.
	 */
	protected void determineStepCount() {
		double max = this.requestedMax;
		// For 0 < base < 1 the logarithms fall as values rise, so the count is fixed at 2.
		if (base < 1) {
			steps = 2;
		} else {
			// For 1..1000 with step 1 this is ceil(3) + 1 = 4 marks. For 5..100 it is ceil(1.301)
			// + 1 = 3 marks.
			steps = (int) (Math.ceil(((lg(max) -lg(requestedMin))) / step)) + 1;
		}
	}

	/**
	 * Gets the base of the axis.
	 * 
	 * @return base of axis
	 */
	public double getBase() {
		return base;
	}

	/**
	 * Sets the base of the axis.
	 * 
	 * @param base
	 */
	public void setBase(double base) {
		// NaN passes these comparisons and is rejected by the next check.
		if (base <= 0.0 || DoubleComparator.equals(base, 1.0)) {
			throw new IllegalArgumentException("Logarithm base 'b' "
					+ "must satisfy b>0 and b!= 1");
		}
		if (Double.isNaN(base) || Double.isInfinite(base)) {
			throw new IllegalArgumentException(
					"The base values can't be NaN or Infinite.");
		}
		this.base = base;
		// The exponents are recomputed for the new base and the step is reset to 1.
		adjustRange();
	}

	public String format(double number) {
		NumberFormat df = NumberFormat.getInstance(Locale.US);
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(0);
		String numberString = String.valueOf(number);
		this.lastNumberFormat = (DecimalFormat) df;

		// Double.toString writes values of 10^7 and above in E notation, for example 1.0E7, and
		// such text is returned as it is.
		if (Double.isNaN(number) || Double.isInfinite(number)
				|| numberString.indexOf('E') > 0) {
			return numberString;
		} else {
			// negative places: scale the number down by 10^|places|
			if (precisionPlaces < 0) {
				// Negative places scale the number down. With -3, 25000 is shown as "25".
				number = number
						/ StrictMath.pow(10, Math.abs(precisionPlaces));
				return df.format(number);
			} else {
				// Up to places fraction digits are shown. Trailing zeros are dropped because the
				// minimum is 0.
				df.setMaximumFractionDigits(precisionPlaces);
				return df.format(number);
			}
		}
	}

	/**
	 * Sets the precision places.<br>
	 * The value is used during the formating of scale values.
	 * 
	 * @param places
	 *            the precision value in decimal places
	 */
	public void setPrecisionPlaces(int places) {
		this.precisionPlaces = places;
		// precision is 10^-places: 2 gives 0.01 and -1 gives 10.
		this.precision = 1;
		for (int i = 0; i < this.precisionPlaces; i++) {
			this.precision /= 10;
		}
		for (int i = 0; i < -this.precisionPlaces; i++) {
			this.precision *= 10;
		}
	}

	/**
	 * Sets the step.<br>
	 * The step is the distance between the exponents of consecutive marks.
	 * 
	 * @param newStep
	 */
	public void setStep(double newStep) {
		if (Double.isNaN(newStep) || Double.isInfinite(newStep)) {
			throw new IllegalArgumentException(
					"The step value can't be NaN or Infinite.");
		}
		if (newStep <= 0.0) {
			throw new IllegalArgumentException(
					"The step value must be greater than 0.0");
		}
		// The step must be positive, since determineStepCount divides by it.
		step = newStep;
		determineStepCount();
	}

	/**
	 * Adjusts the step of the range.
	 * <p>
	 * <i>Implementation note:</i> The step is set to 1.0, one exponent of
	 * the logarithm.
	 */
	public void adjustStep() {
		setStep(1d);
	}

	/**
	 * Gets the precision place of logarithmic scale numbers.
	 * 
	 * @return integer value represents the precision
	 */
	public int getPrecisionPlaces() {
		return precisionPlaces;
	}
	
	public DecimalFormat getLastNumberFormat(){
		return lastNumberFormat;
	}
}
