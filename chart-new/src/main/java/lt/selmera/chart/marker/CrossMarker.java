/*
 * Draws a plus-shaped marker, optionally rotated, centred on the projected location. draw tests
 * getBounds against the clip, then either paints the polygon from getMarkerPolygon directly or,
 * with caching on, renders it once into cacheImage and draws that image at each later call.
 * getMarkerPolygon places twelve corner offsets around the centre, each turned by getRotatedX and
 * getRotatedY.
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

public class CrossMarker extends SimpleCachableMarker {

	private static final long serialVersionUID = -6476614805402226502L;

	/**
	 * Rotation in radians, applied to every corner offset; 0 leaves the arms along the axes.
	 */
	private double rotationAngle = Math.toRadians(0);

	public CrossMarker() {
		markerSize = 8;
	}

	public Rectangle2D getBounds() {
		Point2D point = projectedLocation;
		// For size 8 the box is (x - 4, y - 4, 9, 9), one pixel wider than the marker to cover its
		// right and bottom edges.
		return new Rectangle2D(point.x - markerSize / 2, point.y - markerSize / 2, markerSize + 1,
				markerSize + 1);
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
				Polygon2D poly = getMarkerPolygon(x, y);
				ShapePainter.paint(g, tags, PaintMode.FILL_PAINT, poly, scheme);
				mapChartObject(tags, poly);
			}
			else {
				if (cacheImage == null) {
					// For size 8 the image is 9x9 and the polygon is centred at (4, 4), so drawing
					// it at (x - 4, y - 4) lines up with the direct path; the image is built from
					// the first call's tags and scheme and reused after that.
					cacheImage = imageFactory.createImage((int) ((markerSize / 2) * 2 + 1), (int) ((markerSize / 2) * 2 + 1));
					Graphics2D ig = cacheImage.getGraphics();
					Polygon2D poly = getMarkerPolygon(markerSize / 2, markerSize / 2);
					ShapePainter.paint(new JavaGraphics(ig), tags, PaintMode.FILL_PAINT, poly, scheme);
					ig.dispose();
					mapChartObject(tags, poly);
				}
				g.drawImage(cacheImage, (int) (x - markerSize / 2), (int) (y - markerSize / 2), null);
			}
		}
	}

	public double getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(double rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	protected double getRotatedX(double x, double y) {
		// Example: at 90 degrees the offset (1, 0) becomes (0, -1) and (0, 1) becomes (1, 0).
		return x * StrictMath.cos(rotationAngle) + y
				* StrictMath.sin(rotationAngle);
	}

	protected double getRotatedY(double x, double y) {
		return -x * StrictMath.sin(rotationAngle) + y
				* StrictMath.cos(rotationAngle);
	}

	protected Polygon2D getMarkerPolygon(double x, double y) {
		// s is the arm length and cs half the arm width; for size 8, s = 4 and cs = 2. The points
		// run around the outline from the top arm's left corner: (-2, -4), (2, -4), (2, -2), (4,
		// -2) and on round to (-2, -2).
		double s = markerSize / 2;
		double cs = markerSize / 4;
		Polygon2D poly = new Polygon2D();
		poly.addPoint(x + getRotatedX(-cs, -s), y + getRotatedY(-cs, -s));
		poly.addPoint(x + getRotatedX(cs, -s), y + getRotatedY(cs, -s));
		poly.addPoint(x + getRotatedX(cs, -cs), y + getRotatedY(cs, -cs));
		poly.addPoint(x + getRotatedX(s, -cs), y + getRotatedY(s, -cs));
		poly.addPoint(x + getRotatedX(s, cs), y + getRotatedY(s, cs));
		poly.addPoint(x + getRotatedX(cs, cs), y + getRotatedY(cs, cs));
		poly.addPoint(x + getRotatedX(cs, s), y + getRotatedY(cs, s));
		poly.addPoint(x + getRotatedX(-cs, s), y + getRotatedY(-cs, s));
		poly.addPoint(x + getRotatedX(-cs, cs), y + getRotatedY(-cs, cs));
		poly.addPoint(x + getRotatedX(-s, cs), y + getRotatedY(-s, cs));
		poly.addPoint(x + getRotatedX(-s, -cs), y + getRotatedY(-s, -cs));
		poly.addPoint(x + getRotatedX(-cs, -cs), y + getRotatedY(-cs, -cs));
		poly.close();
		return poly;
	}
}
