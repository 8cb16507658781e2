/*
 * Paints a wavy break band: two sine curves of amplitude 1, one along the top of the rectangle and
 * one along its bottom, with the area between them filled and both curves stroked, antialiased and
 * using the style's rendering hints.
 */
package lt.selmera.chart.chart2D.breakline;

import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class SinusoidBreakLineStrategy extends AbstractBreakLineStrategy {

	private static final long serialVersionUID = 1459228892539762035L;

	@Override
	public void draw(AbstractGraphics g, Orientation o, PaintMode mode, Rectangle2D rect, Style style, Point2D from, Point2D to) {
		
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		Graphics2DFallback.strategy.setAntialiasing(g, true);

		switch (o) {
		default:
			Polygon2D poly = new Polygon2D();
			Polygon2D poly1 = new Polygon2D();

			Point2D tempPoint = new Point2D();
			// One point per unit of width, so a width of 0 or less yields empty polygons; both
			// curves share one phase, so the band keeps a constant height.
			for (int i = 0; i < rect.width; i++) {
				tempPoint.x = rect.x + i;
				// The upper curve sits 1 below rect.y and the lower one 0.5 below the rectangle
				// bottom.
				tempPoint.y = rect.y + Math.sin(0.3141592653589793d * i * 4) + 1;
				poly.addPoint(tempPoint);

				tempPoint.y = rect.y
						+ rect.height
						+ Math.sin(0.3141592653589793d * i * 4) + 0.5;

				poly1.addPoint(tempPoint);
			}

			// Joining the upper points with the reversed lower points closes the band for the
			// fill; unlike the other strategies, no default background is set here.
			Polygon2D poly3 = new Polygon2D(poly.get2DPoints());
			List<Point2D> polyPoint = poly1.get2DPoints();
			for (int i = polyPoint.size() - 1; i >= 0; i--) {
				poly3.addPoint(polyPoint.get(i));
			}

			ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, mode, poly3, style);
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, poly, style);
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, poly1, style);
		}
	}
}
