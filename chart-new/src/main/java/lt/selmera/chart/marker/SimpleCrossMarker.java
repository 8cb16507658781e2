/*
 * Draws a plus-shaped marker as two line segments centred on the projected location, each arm
 * reaching floor(markerSize / 2) from the centre. Without caching, both segments are painted
 * straight onto the chart graphics. With caching, they are painted once into an image sized to the
 * marker, and that image is drawn at the location on later calls. Both paths register the two
 * segments in the chart-object map through mapChartObject.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Rectangle2D;

public class SimpleCrossMarker extends SimpleCachableMarker {

    private static final long serialVersionUID = -2100655215123132574L;

    public SimpleCrossMarker() {
        markerSize = 5;
    }


    /**
     * Width and height are markerSize + 1 so the box also covers the last pixel of each arm; the
     * default size 5 gives a 6-wide box starting 2.5 left of and above the centre.
     */
    public Rectangle2D getBounds() {
        return new Rectangle2D(
                projectedLocation.x - markerSize / 2,
                projectedLocation.y - markerSize / 2,
                markerSize + 1,
                markerSize + 1);
    }


    public void draw(AbstractGraphics graphics, SeriesPaintTags paintTags, Style style) {

        if (!isVisible()) {
            return;
        }

        Rectangle2D markerBounds = getBounds();
        // Markers wholly outside the clip are skipped, so they are neither painted nor mapped.
        if (!graphics.getClipBounds().intersects(markerBounds)) {
            return;
        }

        double cx = projectedLocation.x;
        double cy = projectedLocation.y;
        // Flooring keeps the arms whole: size 5 gives d = 2, so each arm runs from 2 before to 2
        // past the centre.
        double d = Math.floor(markerSize / 2);

        if (!cachingEnabled) {
            Line2D line = new Line2D(cx - d, cy, cx + d, cy);
            mapChartObject(paintTags, line);
            ShapePainter.paintOutline(graphics, paintTags, line, style);
            line = new Line2D(cx, cy - d, cx, cy + d);
            mapChartObject(paintTags, line);
            ShapePainter.paintOutline(graphics, paintTags, line, style);

        } else {
            // Each arm is mapped at its chart location on every draw.
            Line2D line = new Line2D(cx - d, cy, cx + d, cy);
            mapChartObject(paintTags, line);
            line = new Line2D(cx, cy - d, cx, cy + d);
            mapChartObject(paintTags, line);
            if (cacheImage == null) {

                // The size works out to (int)(markerSize + 1), matching getBounds; size 5 gives a
                // 6 by 6 image.
                cacheImage = imageFactory.createImage((int) ((markerSize / 2) * 2 + 1), (int) ((markerSize / 2) * 2 + 1));
                Graphics2D g2d = cacheImage.getGraphics();

                // The arms are drawn around the image centre, not the chart location.
                double c = markerSize / 2;
                line = new Line2D(c - d, c, c + d, c);
                ShapePainter.paintOutline(new JavaGraphics(g2d), paintTags, line, style);

                line = new Line2D(c, c - d, c, c + d);
                ShapePainter.paintOutline(new JavaGraphics(g2d), paintTags, line, style);

                g2d.dispose();
            }
            // The image's top-left corner is the centre minus half the size, truncated to int,
            // which lines it up with the box from getBounds.
            graphics.drawImage(cacheImage, (int) (cx - markerSize / 2), (int) (cy - markerSize / 2), null);
        }
    }


}
