/*
 * Builds a filled shape as the union of a rounded rectangle and, depending on alignment, a plain
 * rectangle that squares off two corners; the Rectangle2D constructor delegates to the int one.
 */
package lt.selmera.math.geom;

import java.awt.Rectangle;
import java.util.List;

import lt.selmera.chart.style.enums.Alignment;

/**
 * A class abstracts rounded rectangle
 * 
 */
public class RoundedRectangle extends java.awt.geom.Area implements Primitive2D {

    private static final long serialVersionUID = -7897004750841283769L;

    /**
     * Initializes internal attributes like ellipse's building and other
     */
    public RoundedRectangle(Rectangle2D rect, int arcWidth, int arcHeight, Alignment alignment) {
        // The int casts drop any fractional part of the bounds.
        this((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height, arcWidth, arcHeight, alignment);
    }

    /**
     * Initializes internal attributes like ellipse's building and other
     */
    public RoundedRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight, Alignment alignment) {
        super();

        // With width 100 and arcWidth 20 this covers x to x+80, hiding the 10-wide left arcs, so
        // only the right corners stay rounded.
        if (alignment == Alignment.LEFT)
            add(new java.awt.geom.Area(new Rectangle(x, y, width - arcWidth, height)));

        if (alignment == Alignment.RIGHT)
            add(new java.awt.geom.Area(new Rectangle(x + arcWidth, y, width - arcWidth, height)));

        // This squares the bottom corners; BOTTOM below squares the top ones.
        if (alignment == Alignment.TOP)
            add(new java.awt.geom.Area(new Rectangle(x, y + arcHeight, width, height - arcHeight)));

        if (alignment == Alignment.BOTTOM)
            add(new java.awt.geom.Area(new Rectangle(x, y, width, height - arcHeight)));

        // With any other alignment this alone is the shape.
        add(new java.awt.geom.Area(new java.awt.geom.RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight)));
    }

    /** {@inheritDoc} **/
    public List<Point2D> get2DPoints() {
        return null;
    }

    /** {@inheritDoc} **/
    public void dispose() {
    }

}
