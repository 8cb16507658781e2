/*
 * Draws a square marker of side dotSize centred on the projected location from the base class.
 * draw paints only when the box from getBounds meets the clip, fills the square, outlines it in
 * the same box, and restores the caller's colour.
 */
package lt.selmera.chart.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Square marker
 */
public class SquareMarker extends SimpleMarkerBase {
    int dotSize = 7;

    /**
     * Default constructor
     */
    public SquareMarker() {
    }

    /**
     * Set size of dot
     */
    public int getDotSize() {
        return dotSize;
    }

    public void setDotSize(int size) {
        dotSize = size;
    }

    public Rectangle getBounds() {
        Point p = projectedLocation;
        // No extra pixel is needed, because the outline is drawn at dotSize-1; the default 7 gives
        // a box from x-3 to x+3.
        return new Rectangle(p.x - dotSize / 2, p.y - dotSize / 2, dotSize, dotSize);
    }

    public void draw(Graphics g) {
        Rectangle bounds = getBounds();
        // The Graphics must have a clip set, because getClipBounds is used without a null check.
        if (g.getClipBounds().intersects(bounds)) {
            int x = projectedLocation.x;
            int y = projectedLocation.y;
            Color oldColor = g.getColor();
            // A null fill or outline colour keeps the current Graphics colour rather than skipping
            // that step.
            if (fillColor != null) {
                g.setColor(fillColor);
            }
            g.fillRect(x - dotSize / 2, y - dotSize / 2, dotSize, dotSize);
            g.setColor(oldColor);
            if (outlineColor != null) {
                g.setColor(outlineColor);
            }
            // The -1 makes drawRect cover exactly dotSize pixels, matching the filled square.
            g.drawRect(x - dotSize / 2, y - dotSize / 2, dotSize - 1, dotSize - 1);
            g.setColor(oldColor);
        }
    }
}
