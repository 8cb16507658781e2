/*
 * Draws a diamond-shaped marker centred on the projected location held by the base class, with its
 * size set by dotSize. getBounds gives the square box around the diamond. draw uses that box to
 * skip painting when it misses the clip, then fills and outlines one four-point polygon, restoring
 * the caller's colour after each step.
 */
package lt.selmera.chart.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Diamond shaped marker
 */
public class DiamondMarker extends SimpleMarkerBase {
    int dotSize = 9;

    /**
     * Default constructor
     */
    public DiamondMarker() {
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
        // Integer halving plus one extra pixel covers the outline stroke: with the default size 9
        // the box starts at x-4 and is 10 wide, one pixel past the rightmost vertex at x+4.
        return new Rectangle(p.x - dotSize / 2, p.y - dotSize / 2, dotSize + 1, dotSize + 1);
    }

    public void draw(Graphics g) {
        Rectangle bounds = getBounds();
        // getClipBounds is dereferenced directly, so the Graphics passed in must have a clip set.
        if (g.getClipBounds().intersects(bounds)) {
            int x = projectedLocation.x;
            int y = projectedLocation.y;
            Polygon p = new Polygon();
            p.addPoint(x, y - dotSize / 2);
            p.addPoint(x + dotSize / 2, y);
            p.addPoint(x, y + dotSize / 2);
            p.addPoint(x - dotSize / 2, y);
            Color oldColor = g.getColor();
            // With no fill colour the Graphics' current colour is used, so a null fillColor still
            // paints a filled diamond.
            if (fillColor != null) {
                g.setColor(fillColor);
            }
            g.fillPolygon(p.xpoints, p.ypoints, p.npoints);
            g.setColor(oldColor);
            if (outlineColor != null) {
                g.setColor(outlineColor);
            }
            g.drawPolygon(p.xpoints, p.ypoints, p.npoints);
            g.setColor(oldColor);
        }
    }
}
