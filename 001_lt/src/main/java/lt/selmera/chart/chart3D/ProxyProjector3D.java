/*
 * Wraps another Projector3D and forwards each projection, back-projection and transform call to it
 * unchanged. A caller can therefore hold this wrapper while the wrapped projector does all the
 * work.
 */
package lt.selmera.chart.chart3D;

import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.chart3D.engine.Point3D;

class ProxyProjector3D implements Projector3D
{
    /**
     * Target of all forwarded calls. It is set once in the constructor and never reassigned.
     */
    private Projector3D delegate;

    public ProxyProjector3D(Projector3D delegate)
    {
        this.delegate = delegate;
    }

    public void setProjectionArea(Rectangle projectionArea)
    {
        delegate.setProjectionArea(projectionArea);
    }

    public Rectangle getProjectionArea()
    {
        return delegate.getProjectionArea();
    }

    public void prepare()
    {
        delegate.prepare();
    }

    public Point project(NormalizedPoint np)
    {
        return delegate.project(np);
    }

    public Point projectTo2D(Point3D np)
    {
        return delegate.projectTo2D(np);
    }

    public Point project(NormalizedPoint np, Point dest)
    {
        return delegate.project(np, dest);
    }

    public Point projectTo2D(Point3D np, Point dest)
    {
        return delegate.projectTo2D(np, dest);
    }

    public Point3D projectBackTo3D(Point pScreen, double z)
    {
        return delegate.projectBackTo3D(pScreen, z);
    }

    public Point3D projectBackTo3D(Point pScreen, double z, Point3D dest)
    {
        return delegate.projectBackTo3D(pScreen, z, dest);
    }

    public void transform(Point3D p)
    {
        delegate.transform(p);
    }

    public void untransform(Point3D p)
    {
        delegate.untransform(p);
    }

    /**
     * Object.clone gives a shallow copy, so the copy forwards to the same delegate instance. If
     * cloning is refused, null is returned instead of an exception.
     */
    public Object clone()
    {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
