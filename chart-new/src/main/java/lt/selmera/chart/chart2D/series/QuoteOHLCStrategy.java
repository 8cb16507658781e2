/*
 * Extends the HLC bar with an open tick to the left. Each quote draws as a low-to-high bar, a left
 * tick at the open and a right tick at the close, all painted and mapped by the inherited draw.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.math.geom.Line2D;

public class QuoteOHLCStrategy extends QuoteHLCStrategy<Projector2D> {
	private static final long serialVersionUID = -8709648955654195555L;

	@Override
	protected Line2D[] createLines(double width, double x, double minY, double maxY, double openY, double closeY) {
		double w = width / 2d;
		projectPoint(projector, np, p1, x, minY);
		projectPoint(projector, np, p2, x, maxY);
		double px1 = Math.floor(p1.x);
		double py1 = Math.floor(p1.y);
		double py2 = Math.floor(p2.y);

		projectPoint(projector, np, p1, x - w, openY);
		double px2 = Math.floor(p1.x);
		double py3 = Math.floor(p1.y);
		// Forces the open tick at least one pixel left of the bar: any px2 at or right of px1
		// becomes px1 - 1.
		if (px2 - px1 > -1)
			px2 = px1 - 1;

		projectPoint(projector, np, p2, x + w, closeY);
		double px3 = Math.floor(p2.x);
		double py4 = Math.floor(p2.y);
		if (px3 - px1 < 1)
			px3 = px1 + 1;

		Line2D verticalLine = new Line2D(px1, py1, px1, py2);
		Line2D openLine = new Line2D(px2, py3, px1, py3);
		Line2D closeLine = new Line2D(px1, py4, px3, py4);

		return new Line2D[] { verticalLine, openLine, closeLine };
	}
}
