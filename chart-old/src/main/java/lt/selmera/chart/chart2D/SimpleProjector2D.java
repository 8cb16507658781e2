package lt.selmera.chart.chart2D;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.selmera.chart.NormalizedPoint;

/**
 * Projects {@link lt.selmera.chart.NormalizedPoint point in normalized plane}
 * to pixel coordinates
 * inside specified projection area.
 *
 */
public class SimpleProjector2D implements Projector2D, Serializable {

    private Rectangle projectionArea;

    /**
     * Set projection area
     * @param area projection area
     */
    public void setProjectionArea(Rectangle area) {
        // The area is stored and returned as copies, so callers cannot change it through a
        // reference they hold.
        projectionArea = new Rectangle(area);
    }

    /**
     * Get projection area
     * @return current projection area
     */
    public Rectangle getProjectionArea() {
        return new Rectangle(projectionArea);
    }

    /**
     * Project normalized point to pixel coordinates.
     * @param p point in normalized plane
     * @return projected {@link java.awt.Point pixel coordinates}
     *
     * @see NormalizedPoint
     */
    public Point project(NormalizedPoint p) {
        // Allocates a new Point on every call; the two-argument form reuses one.
        return project(p, new Point());
    }

    /**
     * Project normalized point to pixel coordinates.
     * @param p point in normalized plane
     * @param r object from pool of recycled object, if you wish to reuse it
     * @return projected {@link java.awt.Point pixel coordinates} stored in the supplied point
     *
     * @see NormalizedPoint
     */
    public Point project(NormalizedPoint p, Point r) {
        // Only Point2D inputs are accepted; other NormalizedPoint types fail this cast.
        Point2D np = (Point2D)p;
        // Scaling by size minus one maps 0 and 1 to the first and last pixel, and y is flipped so
        // that 1 is the top row. In an area at 10,20 sized 101x51, (0.5,0.5) gives (60,45).
        r.x = (int)Math.round((projectionArea.width - 1) * np.x) + projectionArea.x;
        r.y = (int)Math.round(projectionArea.height - 1 - (projectionArea.height - 1) * np.y) + projectionArea.y;
        return r;
    }

    /**
     * Performs back projection from pixel coordinates to normalized plane
     * @param p point in pixel coordinates
     * @return projected {@link NormalizedPoint normalized point}
     */
    public Point2D projectBack(Point p) {
        return projectBack(p, new Point2D());
    }

    /**
     * Performs back projection from pixel coordinates to normalized plane
     * @param p point in pixel coordinates
     * @param r object from pool of recycled object, if you wish to reuse it
     * @return projected {@link NormalizedPoint normalized point} stored in the supplied point
     */
    public Point2D projectBack(Point p, Point2D r) {
        // Divides by width and height minus one, as project scales: pixel (60,45) in that same area
        // gives (0.5, 0.5).
        r.x = ((double)(p.x - projectionArea.x)) / (projectionArea.width - 1);
        r.y = ((double)(projectionArea.y + projectionArea.height - 1 - p.y)) / (projectionArea.height - 1);
        return r;
    }

    /**
     * Prepare for several subsequent projections. Does nothing in this projector.
     */
    public void prepare() {

    }

    /**
     * Make clone of this instance
     * @return clone
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException ex) {
            // shouldn't happen
            return null;
        }
    }
}
