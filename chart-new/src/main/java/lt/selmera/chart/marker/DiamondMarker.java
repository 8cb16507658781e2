/*
 * Draws a diamond centred on the projected location, either as a four-point polygon painted
 * directly or, with caching on, from an image rendered once and drawn at each later call.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class DiamondMarker extends SimpleCachableMarker {

	private static final long serialVersionUID = 502318466970836234L;

	public DiamondMarker() {
		markerSize = 9;
	}

	public Rectangle2D getBounds() {
		Point2D point = projectedLocation;
		// The box is one pixel larger than the marker on each axis so the right and bottom edges
		// fall inside the clip test.
		return new Rectangle2D(point.x - markerSize / 2, point.y - markerSize / 2, markerSize + 1,
				markerSize + 1);
	}

	public void draw(AbstractGraphics g, SeriesPaintTags tags, Style theme) {
		if (!this.isVisible()) {
			return;
		}

		Rectangle2D bounds = getBounds();
		if (g.getClipBounds().intersects(bounds)) {
			double x = projectedLocation.x;
			double y = projectedLocation.y;
			if (!this.cachingEnabled) {
				Polygon2D poly = new Polygon2D();
				poly.addPoint(x, y - markerSize / 2);
				poly.addPoint(x + markerSize / 2, y);
				poly.addPoint(x, y + markerSize / 2);
				poly.addPoint(x - markerSize / 2, y);
				poly.close();
				ShapePainter.paint(g, tags, PaintMode.FILL_PAINT, poly, theme);
				mapChartObject(tags, poly);
			}
			else {
				if (cacheImage == null) {
					cacheImage = imageFactory.createImage((int) ((markerSize / 2) * 2 + 1), (int) ((markerSize / 2) * 2 + 1));
					Graphics2D ig = cacheImage.getGraphics();
					Polygon2D poly = new Polygon2D();
					// In image coordinates the vertices are top middle, right, bottom middle and
					// left, so drawing at (x - markerSize / 2, y - markerSize / 2) puts the centre
					// on the point as in the direct path.
					poly.addPoint(markerSize / 2, 0);
					poly.addPoint((markerSize / 2) * 2, markerSize / 2);
					poly.addPoint(markerSize / 2, (markerSize / 2) * 2);
					poly.addPoint(0, markerSize / 2);
					poly.close();
					ShapePainter.paint(new JavaGraphics(ig), tags, PaintMode.FILL_PAINT, poly, theme);
					ig.dispose();
					mapChartObject(tags, poly);
				}
				g.drawImage(cacheImage, (int) (x - markerSize / 2), (int) (y - markerSize / 2), null);
			}
		}
	}

}
