/*
 * Sizes axis labels for mappers over a continuous range. Subclasses supply the full and visible
 * ranges plus a set of label formats. The preferred height and width are the largest text bounds
 * found by formatting the range endpoints with every format and measuring the result through the
 * shared text painter. Each measurement calls setText on the painter, so the painter is left
 * holding the last measured string.
 */
package lt.selmera.chart.mapper;

import java.text.DecimalFormat;
import java.text.Format;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

public abstract class AnalogAxisMapper<AnalogAxisRange extends Range<?>> extends
		AbstractAxisMapper {

	private static final long serialVersionUID = -7546301047455221988L;

	public abstract AnalogAxisRange getRange();

	/**
	 * Entries may be null; such formats are skipped for height and add zero width.
	 */
	protected abstract Format[] getFormats();

	public abstract AnalogAxisRange getVisibleRange();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getPreferredHeight(AbstractGraphics g,
			AbstractTextPainter textPainter) {
		// Height is measured on the maximum only, starting from the bounds of whatever text the
		// painter holds on entry, so the result is never below that height.
		Object maximum = getRange().getMaximum();
		double preferredSize = textPainter.findBounds(g, null).height;

		for (Format format : getFormats()) {
			if (format != null) {
				// Exponent formats are given the maximum truncated to a long, so the range maximum
				// must be a Number here.
				if (format instanceof LogAxisScale.ExponentFormat) {
					textPainter
							.setText(((LogAxisScale.ExponentFormat) format)
									.format(((Number) maximum).longValue()));
				} else {
					textPainter.setText(format.format(maximum));
				}

				preferredSize = Math.max(textPainter.findBounds(g, null).height, preferredSize);
			}
		}

		return preferredSize;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getPreferredWidth(AbstractGraphics g,
			AbstractTextPainter textPainter) {
		Object minimum = getRange().getMinimum();
		Object maximum = getRange().getMaximum();
		double preferredSize = 0;

		// Every format is checked against both endpoints; with no non-null format the width is 0.
		for (Format format : getFormats()) {
			preferredSize = Math.max(getTextWidth(g, textPainter, minimum,
					maximum, format), preferredSize);
		}
		return preferredSize;
	}

	private static String repeat(char ch, int count) {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < count; i++) {
			buff.append(ch);
		}
		return buff.toString();
	}

	private static double getDecimalWidth(AbstractGraphics g,
			AbstractTextPainter textPainter, DecimalFormat format, Number val) {
		char decimalSeparator = format.getDecimalFormatSymbols()
				.getDecimalSeparator();
		int maximumFractionDigits = format.getMaximumFractionDigits();
		// Only the whole part of the value is formatted, then padded with zeros to the maximum
		// fraction digits so labels measure as if fully precise; e.g. with two fraction digits,
		// 12.7 becomes "12" and then "12.00".
		String str = format.format(val.longValue());
		int separatorPosition = str.indexOf(decimalSeparator);

		if (separatorPosition >= 0) {
			/* ensure unified length */
			int currentFractionDigits = str.length() - separatorPosition - 1;
			int missingDigits = maximumFractionDigits - currentFractionDigits;
			// If the text already has more fraction digits than the maximum, missingDigits is
			// negative and repeat adds nothing.
			str = str + repeat('0', missingDigits);
		} else {
			/* append decimal separator and full fraction digits */
			str = str + String.valueOf(decimalSeparator)
					+ repeat('0', maximumFractionDigits);
		}

		textPainter.setText(str);
		return textPainter.findBounds(g, null).width;
	}

	private double getTextWidth(AbstractGraphics g,
			AbstractTextPainter textPainter, Object minimum, Object maximum,
			Format format) {
		if (format != null) {
			if (format instanceof DecimalFormat) {
				/* special case for decimal format */
				DecimalFormat dec = (DecimalFormat) format;
				return Math.max(
						getDecimalWidth(g, textPainter, dec, (Number) minimum),
						getDecimalWidth(g, textPainter, dec, (Number) maximum));
			} else if (format instanceof LogAxisScale.ExponentFormat) {
				LogAxisScale.ExponentFormat exponentFormat = (LogAxisScale.ExponentFormat) format;
				textPainter
						.setText(exponentFormat.format(((Number) minimum)
								.longValue()));
				double minimumSize = textPainter.findBounds(g, null).width;
				textPainter
						.setText(exponentFormat.format(((Number) maximum)
								.longValue()));
				double maximumSize = textPainter.findBounds(g, null).width;
				return Math.max(minimumSize, maximumSize);
			} else {
				textPainter.setText(format.format(minimum));
				double minimumSize = textPainter.findBounds(g, null).width;
				textPainter.setText(format.format(maximum));
				double maximumSize = textPainter.findBounds(g, null).width;
				return Math.max(minimumSize, maximumSize);
			}
		} else {
			return 0;
		}
	}

}
