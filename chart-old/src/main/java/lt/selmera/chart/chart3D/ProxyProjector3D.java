/*
 * Forwards each projection call, both 2D-from-3D and back, unchanged to a wrapped Projector3D, so
 * behavior comes entirely from the delegate passed to the constructor. It keeps no state of its
 * own beyond that one reference.
 */
package lt.selmera.chart.chart3D;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.chart3D.engine.Point3D;

class ProxyProjector3D implements Projector3D, Serializable {

    /**
     * Set only by the constructor; a null delegate is not rejected here and surfaces only when a
     * forwarding method is first called.
     */
    private Projector3D delegate;

    public ProxyProjector3D(Projector3D delegate) {
        this.delegate = delegate;
    }

    public void setProjectionArea(Rectangle area) {
        delegate.setProjectionArea(area);
    }

    public Rectangle getProjectionArea() {
        return delegate.getProjectionArea();
    }

    public void prepare() {
        delegate.prepare();
    }

    public Point project(NormalizedPoint location) {
        return delegate.project(location);
    }

    public Point projectTo2D(Point3D location) {
        return delegate.projectTo2D(location);
    }

    /**
     * Whether result is filled in or a new Point is returned is left to the delegate.
     */
    public Point project(NormalizedPoint p, Point result) {
        return delegate.project(p, result);
    }

    public Point projectTo2D(Point3D p, Point result) {
        return delegate.projectTo2D(p, result);
    }

    public Point3D projectBackTo3D(Point pnt, double z) {
        return delegate.projectBackTo3D(pnt, z);
    }

    public Point3D projectBackTo3D(Point pnt, double z, Point3D result) {
        return delegate.projectBackTo3D(pnt, z, result);
    }

    public void transform(Point3D pnt) {
        delegate.transform(pnt);
    }

    public void untransform(Point3D pnt) {
        delegate.untransform(pnt);
    }


    /**
     * When super.clone succeeds the copy shares the same delegate, because Object.clone copies
     * fields shallowly.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // A failed clone yields null instead of throwing, so callers must check the result.
            return null;
        }
    }
}
