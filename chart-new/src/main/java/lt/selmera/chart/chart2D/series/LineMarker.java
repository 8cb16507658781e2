/*
 * Draws a short marker line at a projected point, shifted off that point by delta pixels, either
 * directly as an outline or through a small cached image. getBounds gives the box that lets draw
 * skip markers outside the clip. draw builds the line from projectedLocation, markerSize,
 * orientation, delta and the flipped flag, then hands it to mapChartObject and ShapePainter.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Marker that paints a single short line, shifted from its location by delta
 */
class LineMarker extends SimpleCachableMarker
{

	private static final long serialVersionUID = 1135184002966706956L;

	private Orientation orientation = Orientation.VERTICAL;

	private int delta;

	private boolean flipped;

	public LineMarker()
	{
		// These defaults give a five-pixel marker, so the half-width w in draw is floor(5 / 2) = 2
		// and the line runs from 2 below to 2 above the point, offset one pixel from it.
		markerSize = 5;
		delta = 1;
	}

	public Orientation getOrientation()
	{
		return orientation;
	}

	public void setOrientation(Orientation orientation)
	{
		this.orientation = orientation;
	}

	public int getDelta()
	{
		return delta;
	}

	public void setDelta(int delta)
	{
		this.delta = delta;
	}

	public boolean isFb()
	{
		return flipped;
	}

	public void setFb(boolean flipped)
	{
		this.flipped = flipped;
	}

	/**
	 * The box is centred on projectedLocation and is markerSize + 1 wide and high; draw uses it to
	 * reject markers that fall wholly outside the clip.
	 */
	public Rectangle2D getBounds()
	{
		double x = projectedLocation.x;
		double y = projectedLocation.y;

		return new Rectangle2D(x - markerSize / 2, y - markerSize / 2,
				markerSize + 1, markerSize + 1);
	}

	public void draw(AbstractGraphics g, SeriesPaintTags pt, Style cascadingStyle)
	{
		if (!isVisible()) {
			return;
		}
		
		Rectangle2D bounds = getBounds();
		
		if (!g.getClipBounds().intersects(bounds)) {
			return;
		}


		double ox = projectedLocation.x;
		double oy = projectedLocation.y;

		double w = Math.floor(markerSize / 2);

		if (!cachingEnabled) {

			// A vertical marker is a horizontal segment moved along y: with delta 1 and oy 10 it
			// sits at y 11, or at y 9 when flipped. A horizontal marker is a vertical segment
			// moved along x, left by default and right when flipped.
			if (orientation.equals(Orientation.VERTICAL)) {
				double fy = flipped ? oy - delta : oy + delta;
				Line2D line = new Line2D(ox - w, fy, ox + w, fy);
				
				mapChartObject(pt, line);
				
				ShapePainter.paintOutline(g, pt, line, cascadingStyle);
			} else // horizontal
			{
				double fx = flipped ? ox + delta : ox - delta;
				Line2D line = new Line2D(fx, oy - w, fx, oy + w);
				
				mapChartObject(pt, line);
				
				ShapePainter.paintOutline(g, pt, line, cascadingStyle);
			}
		} else // caching image
		{
			if (orientation.equals(Orientation.VERTICAL)) {
				oy = flipped ? oy - delta : oy + delta;
			} else {
				ox = flipped ? ox + delta : ox - delta;
			}

			// The image is sized and painted only on the first draw, around its centre c. The
			// projected-space line is built only for mapChartObject, and each later call just
			// draws the image with its centre on the shifted point.
			if (cacheImage == null) {
				int cw = (int) (markerSize / 2 * 2 + 1);
				int h = (int) (markerSize / 2 * 2 + 1);

				cacheImage = imageFactory.createImage(cw, h);

				Graphics2D g2 = cacheImage.getGraphics();
				double c = markerSize / 2;

				if (orientation.equals(Orientation.VERTICAL)) {
					Line2D line = new Line2D(ox - w, oy, ox + w, oy);
					
					mapChartObject(pt, line);
					
					ShapePainter.paintOutline(new JavaGraphics(g2), pt, new Line2D(c - w, c, c + w, c), cascadingStyle);
				} else {
					Line2D line = new Line2D(ox, oy - w, ox, oy + w);
					
					mapChartObject(pt, line);
					
					ShapePainter.paintOutline(new JavaGraphics(g2), pt, new Line2D(c, c - w, c, c + w), cascadingStyle);
				}

				g2.dispose();
			}

			g.drawImage(cacheImage, (int) (ox - markerSize / 2), (int) (oy - markerSize / 2), null);
		}
	}
}
