/*
 * Base of the small picture drawn beside a legend entry: a subclass reports the width and height
 * it prefers for a graphics, and draws itself into given bounds with a style and paint mode.
 */
package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The small picture in front of a legend entry.
 */
public abstract class LegendSymbol implements Serializable {
	private static final long serialVersionUID = 1L;

	protected PaintStyle paintStyle;

	public PaintStyle getPaintStyle() {
		return paintStyle;
	}

	public abstract int getPreferredWidth(AbstractGraphics g);

	public abstract int getPreferredHeight(AbstractGraphics g);

	public abstract void draw(AbstractGraphics g, Style style, Rectangle2D bounds, PaintMode paintMode);
}
