/*
 * Marker that draws nothing and reports a zero-size box at a point it never moves, so a wrapping
 * LabeledMarker leaves it out of its combined bounds. The box is cached until setLocation or reset
 * clears it.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Empty marker, does nothing.
 * 
 */
public class NullMarker extends AbstractMarker {
    
    private static final long serialVersionUID = 7573277436811477061L;
    
    private Point2D pt = new Point2D();
    
    /**
     * The box is zero-size, which LabeledMarker.getBounds checks for before adding it to its
     * union.
     */
    private Rectangle2D cachedFullBounds;
    
    public void draw(AbstractGraphics graphics, SeriesPaintTags paintTag, Style style) {
    }
    
    @Override
    public void setLocation(Projector prj, GeneralPoint point) {
        super.setLocation(prj, point);
        cachedFullBounds = null;
    }
    
    @Override
    public void reset() {
        // Clears only the cache and does not call the superclass reset.
        cachedFullBounds = null;
    }
    
    public Rectangle2D getBounds() {
        if (cachedFullBounds == null) {
            cachedFullBounds = new Rectangle2D(pt.x, pt.y, 0, 0);
        }
        return cachedFullBounds;
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // After dispose, getBounds can only return an already cached box.
        pt = null;
    }
    
}
