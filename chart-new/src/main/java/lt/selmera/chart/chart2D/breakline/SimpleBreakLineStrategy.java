/*
 * Paints the simple break: it fills in any missing default-tag background, foreground or stroke on
 * the given style, fills the rectangle, draws a line along its top and bottom edges, then hands
 * the projected endpoints to the inherited drawAxisBreak.
 */
package lt.selmera.chart.chart2D.breakline;

import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Simple broken line
 * 
 * _____________ 
 *              \_________
 *  
 * 
 */
public class SimpleBreakLineStrategy extends AbstractBreakLineStrategy {

	private static final long serialVersionUID = -5191565143183514314L;
	/**
	 * Insets the fill and both lines from the rectangle edges; at 0 the fill covers the whole
	 * rectangle plus one unit in width and height.
	 */
	private int offset = 0;

	@Override
	public void draw(AbstractGraphics g, Orientation o, PaintMode mode, Rectangle2D rect, Style style, Point2D from,
			Point2D to) {

		switch (o) {
		default:

			// Only local values are checked, so values already set on this style are kept and only
			// missing ones are filled in, changing the style in place.
			if (style.getValueFromLocalStyle(DefaultPaintTags.DEFAULT.getTag(),
					"background") == null) {
				style.setBackground(DefaultPaintTags.DEFAULT.getTag(), Color.WHITE);
			}
			if (style.getValueFromLocalStyle(DefaultPaintTags.DEFAULT.getTag(),
					"foreground") == null) {
				style.setForeground(DefaultPaintTags.DEFAULT.getTag(), Color.WHITE);
			}
			if (style.getValueFromLocalStyle(DefaultPaintTags.DEFAULT.getTag(),
					"stroke") == null) {
				// Default stroke is 1 wide with 3-unit dashes.
				style.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {3.0f}, 0.0f));
			}

			Rectangle2D areaUpper = new Rectangle2D();
			areaUpper.setFrame(rect.x, rect.y + offset, rect.width + 1, rect.height - offset
					+ 1);

			ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, mode, areaUpper, style);
			// The top line starts 10 units in from the left edge, one unit below the top; the
			// bottom line below starts 12 units in.
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, new Line2D(rect.x + 10, rect.y + offset + 1, rect.x + rect.width, rect.y + offset + 1), style);
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, new Line2D(rect.x + 12, rect.y + rect.height - offset, rect.x + rect.width, rect.y + rect.height - offset), style);
			
			// Runs after the fill, so whatever it paints is not covered by it.
			super.drawAxisBreak(g, from, to);
		}
	}
}
