/*
 * Draws a filled square of side markerSize centred on the projected location. Without caching, it
 * paints the square straight onto the chart graphics. With caching on, it paints the square once
 * into an image of the marker's size and stamps that image at the location on later draws. Both
 * paths register the square in the chart-object map.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

public class SquareMarker extends SimpleCachableMarker {

    private static final long serialVersionUID = 5948666328092243555L;


    public SquareMarker() {
        markerSize = 7;
    }

   
    public Rectangle2D getBounds() {
        return new Rectangle2D(
                projectedLocation.x - markerSize / 2,
                projectedLocation.y - markerSize / 2,
                markerSize,
                markerSize);
    }


    public void draw(AbstractGraphics graphics, SeriesPaintTags paintTags, Style style) {

        if (!isVisible()) {
            return;
        }

        // The clip test uses the same box that gets filled, so markers wholly outside the clip are
        // neither painted nor mapped.
        Rectangle2D markerBounds = getBounds();
        if (!graphics.getClipBounds().intersects(markerBounds)) {
            return;
        }

        double cx = projectedLocation.x;
        double cy = projectedLocation.y;
        Rectangle2D r;
        if (!cachingEnabled) {
            r = new Rectangle2D(cx - markerSize / 2, cy - markerSize / 2, markerSize, markerSize);
            ShapePainter.paint(graphics, paintTags, PaintMode.FILL_PAINT, r, style);
            mapChartObject(paintTags, r);

        } else {
            if (cacheImage == null) {

                // The size is truncated to int, so a size of 7.5 gives a 7 by 7 image.
                cacheImage = imageFactory.createImage((int) markerSize, (int) markerSize);
                Graphics2D g2d = cacheImage.getGraphics();

                r = new Rectangle2D(0, 0, markerSize, markerSize);
                ShapePainter.paint(new JavaGraphics(g2d), paintTags, PaintMode.FILL_PAINT, r, style);
                g2d.dispose();
            }
            // The image's top-left corner is the centre minus half the size, truncated; size 7 at
            // centre 20 puts it at 16.
            graphics.drawImage(cacheImage, (int) (cx - markerSize / 2), (int) (cy - markerSize / 2), null);
            // Maps markerBounds, the same rectangle the uncached path fills, so the hit area
            // matches in both modes.
            mapChartObject(paintTags, markerBounds);
        }
    }
}
