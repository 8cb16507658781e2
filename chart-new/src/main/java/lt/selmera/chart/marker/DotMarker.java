/*
 * Draws a filled circle of diameter markerSize centred on the projected location, either directly
 * or, with caching on, from an image rendered once with the first call's tags and scheme and
 * reused after that.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class DotMarker extends SimpleCachableMarker {

	private static final long serialVersionUID = 2173483669240453724L;

	public DotMarker() {
		markerSize = 8;
	}

	public Rectangle2D getBounds() {
		Point2D point = projectedLocation;
		// For size 8 the box is (x - 4, y - 4, 8, 8), the circle's exact bounding square.
		return new Rectangle2D(point.x - markerSize / 2, point.y - markerSize / 2, markerSize,
				markerSize);
	}

	public void draw(AbstractGraphics g, SeriesPaintTags tags, Style scheme) {
		if (!this.isVisible()) {
			return;
		}

		Rectangle2D bounds = getBounds();
		if (g.getClipBounds().intersects(bounds)) {
			double x = projectedLocation.x;
			double y = projectedLocation.y;
			if (!this.cachingEnabled) {
				Ellipse2D dot = new Ellipse2D(x - markerSize / 2, y - markerSize / 2, markerSize, markerSize);
				ShapePainter.paint(g, tags, PaintMode.FILL_PAINT, dot, scheme);
				mapChartObject(tags, dot);
			}
			else {
				if (cacheImage == null) {
					// The circle fills the markerSize square image; drawing at (x - markerSize /
					// 2, y - markerSize / 2) matches the direct path's position.
					cacheImage = imageFactory.createImage((int) markerSize, (int) markerSize);
					Graphics2D ig = cacheImage.getGraphics();
					Ellipse2D dot = new Ellipse2D(0, 0, markerSize, markerSize);
					ShapePainter.paint(new JavaGraphics(ig), tags, PaintMode.FILL_PAINT, dot, scheme);
					mapChartObject(tags, dot);
					ig.dispose();
				}
				g.drawImage(cacheImage, (int) (x - markerSize / 2), (int) (y - markerSize / 2), null);
			}
		}
	}

}
