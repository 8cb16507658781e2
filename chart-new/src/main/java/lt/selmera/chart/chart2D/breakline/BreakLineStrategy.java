package lt.selmera.chart.chart2D.breakline;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Draws the mark of a chart break line between two points.
 */
public interface BreakLineStrategy {
	void draw(AbstractGraphics g, Orientation orientation, PaintMode paintMode, Rectangle2D bounds, Style style,
			Point2D start, Point2D end);
}
