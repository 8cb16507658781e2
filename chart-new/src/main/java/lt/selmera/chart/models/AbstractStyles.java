package lt.selmera.chart.models;

import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.tags.AbstractPaintTags;

/**
 * The style of a chart element with its paint and text facades.
 */
public interface AbstractStyles<E extends AbstractPaintTags> {
	Style getStyle();

	PaintStyle<E> getPaintStyle();

	TextStyle<E> getTextStyle();
}
