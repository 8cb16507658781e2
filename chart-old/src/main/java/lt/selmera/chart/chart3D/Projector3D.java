package lt.selmera.chart.chart3D;

import java.awt.Point;

import lt.selmera.chart.Projector;
import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * A projector of a 3D chart. Besides projecting normalized points it turns points into view
 * space (transform: y becomes the depth) and back, and draws view-space points flat.
 */
public interface Projector3D extends Projector {

    /** Replaces p (normalized, 0..1) with its view-space coordinates. */
    void transform(Point3D p);

    /** The inverse of {@link #transform(Point3D)}. */
    void untransform(Point3D p);

    /** The screen point of a view-space point. */
    Point projectTo2D(Point3D p);

    Point projectTo2D(Point3D p, Point result);

    /** The view-space point of a screen point at the given depth. */
    Point3D projectBackTo3D(Point p, double y);

    Point3D projectBackTo3D(Point p, double y, Point3D result);
}
