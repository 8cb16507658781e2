/*
 * Base for mappers over a discrete set of keys, with helpers that measure a key's label through
 * the text painter for layout.
 */
package lt.selmera.chart.mapper;

import java.text.Format;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

public abstract class CountableAxisMapper extends AbstractAxisMapper {

	private static final long serialVersionUID = 6140955275585870256L;

	public abstract int getLabelCount();

	public abstract Object[] getRegisteredKeys();

	/**
	 * Text comes from format when given, else from value.toString(), so value must be non-null in
	 * that case; the painter keeps the measured text afterwards.
	 */
	protected double getTextWidth(AbstractGraphics g,
			AbstractTextPainter textPainter, Object value, Format format) {
		if (format != null) {
			textPainter.setText(format.format(value));
			return textPainter.findBounds(g, null).width;
		} else {
			textPainter.setText(value.toString());
			return textPainter.findBounds(g, null).width;
		}
	}

	protected double getTextHeigh(AbstractGraphics g,
			AbstractTextPainter textPainter, Object value, Format format) {
		if (format != null) {
			textPainter.setText(format.format(value));
			return textPainter.findBounds(g, null).height;
		} else {
			textPainter.setText(value.toString());
			return textPainter.findBounds(g, null).height;
		}
	}

}
