package lt.selmera.chart.mapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import lt.selmera.chart.style.enums.AxisNumberFormat;
import lt.selmera.chart.util.DoubleComparator;

/**
 * A logarithmic axis scale implementation of {@link AxisScale}.
 * 
 * <br/>
 * Labeled marks are placed at the powers of the base (base^k where k is an
 * integer).
 * 
 */
public class LogAxisScale extends AnalogAxisScale {
	private static final long serialVersionUID = 5678505190781660536L;

	/**
	 * Uses the default locale until getLabelAt(int, Locale) replaces it.
	 */
	private NumberFormat defaultNumberFormat = NumberFormat.getInstance();

	protected LogMathRange range;

	private AxisNumberFormat numberFormat;

	private AxisScale subScale;

	private NumberFormat customNumberFormat;

	private NumberFormat usNumberFormat;

	private ExponentFormat expFormat;

	private boolean drawSubScale;

	private double[] tempMarkTickArray;

	/**
	 * Formatter for the axis scale values.
	 * 
	 */
	public static class ExponentFormat extends Format {
		private static final long serialVersionUID = 6031008730532392468L;

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo,
				FieldPosition pos) {
			return null;
		}

		@Override
		public Object parseObject(String s, ParsePosition pos) {
			return null;
		}

		/**
		 * Formats the given long number
		 * 
		 * @param number
		 * @return number as string
		 */
		public final String format(long number) {
			// The exponent is truncated and the mantissa is always printed as 1.0: 1000 gives
			// "1.0E3", 5000 also gives "1.0E3", and 1 to 9 give "1.0".
			long exponent = (long) StrictMath.log10(number);
			if (exponent == 0) {
				return "1.0";
			}
			return "1.0E" + exponent;
		}

		/**
		 * Formats the given integer number
		 * 
		 * @param number
		 * @return number as string
		 */
		public final String format(int number) {
			return this.format((long) number);
		}

		public final String format(double number) {
			// Values of one or more are truncated to long before the logarithm, so any fractional
			// part is dropped; smaller values use the floor of the logarithm.
			if (number < 1) {
				return "1.0E" + (long) Math.floor(StrictMath.log10(number));
			}
			return this.format((long) number);
		}
	}

	public LogAxisScale(LogMathRange range) {
		defaultNumberFormat.setMinimumFractionDigits(1);
		defaultNumberFormat.setMaximumFractionDigits(3);

		// sets format to exponential form as default
		numberFormat = AxisNumberFormat.EXPONENTIAL;
		customNumberFormat = null;
		usNumberFormat = NumberFormat.getInstance(Locale.US);
		expFormat = new ExponentFormat();
		drawSubScale = true;

		if (range == null) {
			throw new IllegalArgumentException("LogMathRange mustn't be null.");
		}
		this.range = range;
	}

	/**
	 * Sets number format.
	 * 
	 * @param numberFormat
	 *            a new format
	 */
	protected void setNumberFormat(AxisNumberFormat numberFormat) {
		if (numberFormat == null) {
			throw new IllegalArgumentException(
					"You must use enumeration, can't be null.");
		}
		this.numberFormat = numberFormat;
	}

	/**
	 * Gets custom NumberFormat used for the numbers in the scale.
	 * 
	 * @return NumberFormat used for the numbers in the scale.
	 * @see #setCustomNumberFormat(NumberFormat)
	 */
	public NumberFormat getCustomNumberFormat() {
		return customNumberFormat;
	}

	/**
	 * Gets number format.
	 * 
	 * @return AxisNumberFormat used for the tick labels on the axis scale.
	 */
	public AxisNumberFormat getNumberFormat() {
		return numberFormat;
	}

	/**
	 * Gets the total number of scaling labels.
	 * 
	 */
	public int getMarkCount() {
		return range.getStepCount();
	}

	/**
	 * Gets the label of the axis scale at the specified position.
	 * 
	 * @param label
	 *            index of the label
	 * @return the label at specified index
	 */
	public String getLabelAt(int label) {
		// The exponent of the label is floor(lg(firstMark)) plus step times the index. For a range
		// starting at 5 with base 10 and step 1, label 2 is 10^2 = 100.
		long power = (long) (Math.floor(lg(range.getFirstMark())) + range
				.getStep() * label);

		// Exponential text is used only for base 10. Other bases fall through to the custom format
		// or range.format even when EXPONENTIAL is chosen.
		if (numberFormat == AxisNumberFormat.EXPONENTIAL
				&& DoubleComparator.equals(range.getBase(), 10.0)) {
			return this.expFormat.format(StrictMath.pow(range.getBase(), power));
		} else if (customNumberFormat != null) {
			return this.customNumberFormat.format(StrictMath.pow(range
					.getBase(), power));
		} else {
			return this.range.format(StrictMath.pow(range.getBase(), power));
		}
	}

	/**
	 * Gets the label of the axis scale at the specified position with the
	 * locale.
	 * 
	 * @param label
	 *            index of the label
	 * @param locale
	 *            locale used to format the labels
	 */
	public String getLabelAt(int label, Locale locale) {
		NumberFormat nf;
		if (customNumberFormat == null) {
			// This replaces the shared default format, so getFormats reflects the locale of the
			// last call.
			defaultNumberFormat = locale != null ? NumberFormat.getInstance(locale)
					: NumberFormat.getInstance();
			defaultNumberFormat.setMinimumFractionDigits(1);
			defaultNumberFormat.setMaximumFractionDigits(3);
			nf = defaultNumberFormat;
		} else {
			// A locale-specific format is built. The pattern of a DecimalFormat custom format is
			// copied so digit layout is kept while symbols follow the locale; other custom format
			// types give a plain locale format.
			nf = NumberFormat.getInstance(locale);
			if (customNumberFormat instanceof DecimalFormat) {
				String pattern = ((DecimalFormat) customNumberFormat)
						.toPattern();
				((DecimalFormat) nf).applyPattern(pattern);
			}
		}
		long power = (long) (Math.floor(lg(range.getFirstMark())) + range
				.getStep() * label);
		if (numberFormat == AxisNumberFormat.EXPONENTIAL
				&& DoubleComparator.equals(range.getBase(), 10.0)
				&& customNumberFormat == null) {

			// The '.' of "1.0E3" becomes the locale's decimal separator, for example "1,0E3".
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
			return this.expFormat.format(
					StrictMath.pow(range.getBase(), power)).replace('.',
					symbols.getDecimalSeparator());
		} else if (customNumberFormat != null) {
			return nf.format(StrictMath.pow(range.getBase(), power));
		} else {

			String s = String.valueOf(StrictMath.pow(range.getBase(), power));
			try {
				if (locale != null) {
					return nf.format(Double.parseDouble(s));
				} else {

					Number numb = usNumberFormat.parse(s);
					return nf.format(numb.doubleValue());
				}
			} catch (ParseException e) {
				// If parsing fails, the unformatted number text is returned.
				return s;
			}
		}
	}

	/**
	 * Gets a sub-scale {@link AxisScale} with unlabeled minor ticks between
	 * the major marks. The sub-scale is created lazily.
	 * 
	 * @return the sub-scale, or null if the sub-scale is not drawn or the
	 *         base is not an integer value.
	 */
	public AxisScale getSubScale() {
		// createSubScale can return null, so creation is retried on every call while the sub-scale
		// is missing.
		if (subScale == null && drawSubScale) {
			subScale = createSubScale();
		}

		// return null if the sub-scale is not drawn
		if (drawSubScale) {
			return subScale;
		} else {
			return null;
		}
	}

	/**
	 * Gets the mapped position of the mark at the specified index.
	 * 
	 * @see #findNearestMark(double)
	 * @param mark
	 *            the index of the mark
	 * 
	 * @return mapped position of the mark
	 */
	public double mapMark(int mark) {
		// exponent of the mark, counted from the first mark
		double power = mark * range.getStep() + Math.floor(lg(range.getFirstMark()));
		
		return range.map(StrictMath.pow(range.getBase(), power));		
	}

	/**
	 * Gets the index of the mark nearest to the mapped position of the
	 * logarithmic scale. The result is limited to [0; markCount).
	 * 
	 * @param value
	 *            mapped position on the scale axis.
	 * 
	 * @return the index of the nearest mark.
	 */
	public int findNearestMark(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new IllegalArgumentException(
					"The position of the mark must be a number");
		}

		// find the nearest mark
		int nearest = (int) Math
				.round((value
						* (lg(range.getMaximum())-lg(range.getMinimum()))
						- (lg(range.getFirstMark())-lg(range.getMinimum())))
						/ (range.getStep()));

		// Return the limiting marks if the positions is beyond the range :
		// [0; markCount).
		if (nearest < 0) {
			// Positions before the first mark or past the last one snap to the end marks.
			nearest = 0;
		}
		if (nearest >= range.getStepCount()) {
			nearest = range.getStepCount() - 1;
		}

		return nearest;
	}

	/**
	 * Gets the mapped position of the mark tick at the specified index.
	 * 
	 * @param mark
	 *            index of the mark
	 * @return a single-element array with the mapped position of the mark
	 */
	public double[] mapMarkTicks(int mark) {
		// One array is reused across calls, so a caller must copy the value before the next call.
		if (tempMarkTickArray == null) {
			tempMarkTickArray = new double[1];
		}

		tempMarkTickArray[0] = mapMark(mark);

		return tempMarkTickArray;
	}

	/**
	 * Sets NumberFormat used for the labels.
	 * 
	 * @param numberFormat
	 *            the numberFormat to set
	 */
	protected void setCustomNumberFormat(NumberFormat numberFormat) {
		this.customNumberFormat = numberFormat;
	}

	/**
	 * Creates a logarithmic sub-scale (as a {@link SubScale}) with minor ticks
	 * between the major marks.
	 * <p>
	 * <i>Implementation note:</i> Creates the sub-scale only if the base of
	 * the mapping is an integer value and the sub-scale is drawn, otherwise
	 * returns <code>null</code>.
	 * 
	 * @return the sub-scale or <code>null</code>
	 */
	protected AxisScale createSubScale() {
		// A sub-scale exists only for integer bases, because each major interval holds base - 1
		// minor marks.
		boolean roundedBase = DoubleComparator.equals(Math.round(range
				.getBase()), range.getBase());

		if (roundedBase && drawSubScale) {
			return new SubScale(range, this);
		} else {
			return null;
		}
	}

	/**
	 * Minor marks have no labels: minor index k lies in major interval k / (base - 1), at slot k %
	 * (base - 1).
	 */
	public class SubScale extends LogAxisScale {
		private static final long serialVersionUID = 2167386361605288933L;

		private LogAxisScale parentScale;

		public SubScale(LogMathRange range, LogAxisScale parentScale) {
			// The sub-scale gets its own range copy so that setting its base does not change the
			// parent range.
			super(new LogMathRange(range.getMinimum(), range.getMaximum()));
			this.parentScale = parentScale;

			// use the same base as the parent scale
			this.range.setBase(this.parentScale.range.getBase());
		}

		@Override
		public int getMarkCount() {
			// For example, 4 major marks with base 10 give 3 intervals times 9, which is 27 minor
			// marks.
			return (int) ((range.getStepCount() - 1) * (parentScale.range
					.getBase() - 1f));

		}

		/**
		 * Finds the nearest minor mark on the logarithmic axis scale.
		 * 
		 * @see #findNearestMark(double)
		 * @param position
		 *            mapped position on axis scale.
		 * @return the index of the minor mark nearest to the mapped position.
		 */
		@Override
		public int findNearestMark(double position) {
			int nMark = parentScale.findNearestMark(position);

			// These are the indices of the last and first major marks inside the range.
			int nextMarkIndex = parentScale.findNearestMark(1);
			int prevMarkIndex = parentScale.findNearestMark(0);

			// get the previous mark
			if (nMark >= nextMarkIndex && nMark > prevMarkIndex) {
				nMark--;
			}

			// if value is smaller than the mark, get the prev mark
			if (parentScale.mapMark(nMark) > position) {
				nMark--;
			}

			// The major index becomes the index of the first minor mark in that interval: with
			// base 10, interval 2 starts at minor mark 18.
			nMark *= (int) (parentScale.range.getBase() - 1);
			double mark = position - mapMark(nMark);
			// Walk forward while the next minor mark is no farther from the position than the
			// current one.
			while (mark > 0.0) {
				double nextMark = position - mapMark(nMark + 1);
				if (Math.abs(nextMark) > mark) {
					break;
				}
				nMark++;
				mark = position - mapMark(nMark);
			}
			return nMark;
		}

		/**
		 * @see lt.selmera.chart.mapper.AxisScale#mapMark(int)
		 * @param mark
		 *            index
		 * @return offset of the mark in the mapped scale
		 */
		@Override
		public double mapMark(int mark) {
			double base = parentScale.range.getBase();

			// calculate index of the parent scale mark
			int parentIls = (int) Math.floor(Math.floor(lg(range
					.getFirstMark()))+ (double) mark / (base - 1));

			double positionInParent = StrictMath.pow(base, parentIls);
			double step = (StrictMath.pow(base, parentIls + 1) - positionInParent)
					/ (base - 1);
			// The slot within the major interval: with base 10 the slots run from 0 to 8.
			int subMarkIndex = (int) (mark % (base - 1));
			positionInParent += step * (subMarkIndex + 1);

			// map according to parent scale
			return parentScale.range.map(positionInParent);
		}

		@Override
		public AxisScale getSubScale() {
			return null;
		}

		@Override
		public String getLabelAt(int label) {
			return null;
		}

		@Override
		public String getLabelAt(int label, Locale locale) {
			return null;
		}
	}

	/**
	 * Sets the number of decimal places used when formatting the labels.
	 * 
	 * @param places
	 *            the precision value in decimal places
	 */
	public void setPrecisionPlaces(int places) {
		if (range != null) {
			range.setPrecisionPlaces(places);
		}
	}

	/**
	 * Gets whether the sub-scale is drawn.
	 * 
	 * @return <code>true</code> if the sub-scale is drawn, otherwise
	 *         <code>false</code>
	 */
	public boolean isDrawSubScale() {
		return drawSubScale;
	}

	/**
	 * Sets whether the sub-scale is drawn.
	 * 
	 * @param drawSubScale
	 *            <code>true</code>, if the sub-scale is drawn, otherwise
	 *            <code>false</code>
	 */
	protected void setDrawSubScale(boolean drawSubScale) {
		this.drawSubScale = drawSubScale;
	}

	/**
	 * Calculates the logarithm of the number.
	 * 
	 * @param number
	 *            the number to be logarithmed
	 * @return the logarithm of the number with the mapping base
	 */
	private double lg(double number) {
		return range.lg(number);
	}

	public Format[] getFormats() {
		// LogMathRange.getFormats indexes into this order. The custom and last formats can be
		// null.
		return new Format[] { this.expFormat, this.defaultNumberFormat,
				this.customNumberFormat, this.usNumberFormat,
				this.range.getLastNumberFormat() };
	}
}
