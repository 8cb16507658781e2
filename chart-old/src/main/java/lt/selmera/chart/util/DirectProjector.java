/*
 * Turns each Point2D coordinate into a pixel by rounding, and turns pixels back into Point2D
 * unchanged; the area is only stored as a copy that projection never reads, and cloning or
 * deserializing gives back the one shared instance.
 */
package lt.selmera.chart.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.chart2D.Projector2D;

/**
 * A projector for points already in screen coordinates: Point2D (x, y) becomes the pixel
 * (x, y). Legends and tracers place markers with it.
 */
public final class DirectProjector implements Projector2D, Serializable {

    public static final DirectProjector instance = new DirectProjector();

    private Rectangle area = new Rectangle();

    private DirectProjector() {
    }

    public void setProjectionArea(Rectangle area) {
        // The rectangle is copied, so later changes to the caller's rectangle leave this one
        // alone.
        this.area = new Rectangle(area);
    }

    public Rectangle getProjectionArea() {
        return new Rectangle(area);
    }

    public void prepare() {
    }

    public Point project(NormalizedPoint p) {
        return project(p, new Point());
    }

    public Point project(NormalizedPoint p, Point result) {
        // A NormalizedPoint that is not a Point2D fails this cast. Rounding goes half up: 2.5
        // gives 3, and -2.5 gives -2.
        Point2D p2 = (Point2D) p;
        result.x = (int) Math.round(p2.x);
        result.y = (int) Math.round(p2.y);
        return result;
    }

    public Point2D projectBack(Point p) {
        return new Point2D(p.x, p.y);
    }

    public Object clone() {
        return this;
    }

    private Object readResolve() {
        return instance;
    }
}
