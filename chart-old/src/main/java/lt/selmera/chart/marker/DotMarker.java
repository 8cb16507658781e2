/*
 * Draws a circular marker of diameter dotSize, centred on the projected location from the base
 * class. draw paints only when the box from getBounds meets the clip, then fills and outlines the
 * same oval and restores the previous colour.
 */
package lt.selmera.chart.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Circular marker
 */
public class DotMarker extends SimpleMarkerBase {
    int dotSize = 8;

    /**
     * Default constructor
     */
    public DotMarker() {
    }

    /**
     * Set size of dot
     */
    public void setDotSize(int size) {
        dotSize = size;
    }

    /**
     * Get size of dot
     */
    public int getDotSize() {
        return dotSize;
    }

    public Rectangle getBounds() {
        Point p = projectedLocation;
        // The default size 8 gives a box from x-4 that is 9 wide; the extra pixel covers the
        // outline, which drawOval paints one pixel past the filled width.
        return new Rectangle(p.x - dotSize / 2, p.y - dotSize / 2, dotSize + 1, dotSize + 1);
    }

    public void draw(Graphics g) {
        Rectangle bounds = getBounds();
        // The Graphics must have a clip, because getClipBounds is used without a null check.
        if (g.getClipBounds().intersects(bounds)) {
            Point p = projectedLocation;
            Color oldColor = g.getColor();
            // A null fill or outline colour keeps the current Graphics colour instead of skipping
            // that step.
            if (fillColor != null) {
                g.setColor(fillColor);
            }
            g.fillOval(p.x - dotSize / 2, p.y - dotSize / 2, dotSize, dotSize);
            g.setColor(oldColor);
            if (outlineColor != null) {
                g.setColor(outlineColor);
            }
            g.drawOval(p.x - dotSize / 2, p.y - dotSize / 2, dotSize, dotSize);
            g.setColor(oldColor);
        }
    }
}
