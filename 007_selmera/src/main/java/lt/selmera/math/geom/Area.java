/*
 * Makes the platform's constructive area geometry usable as a Primitive2D and adds a cached
 * bounding box. Each overridden mutator calls the superclass, then marks the cache dirty, and
 * getBounds2D refreshes the box lazily.
 */
package lt.selmera.math.geom;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.List;

public class Area extends java.awt.geom.Area implements Primitive2D {

	private static final long serialVersionUID = 5776199767616445049L;

	/**
	 * Created on the first getBounds2D call, then updated in place and returned to callers as the
	 * same object.
	 */
	private Rectangle2D bounds;

	/**
	 * Starts false, which is harmless because bounds is still null until the first getBounds2D
	 * call.
	 */
	private boolean dirty;

	public Area() {
		super();
	}

	public Area(Line2D s) {
		super(s);
	}

	public Area(java.awt.geom.Rectangle2D r) {
		super(r);
	}

	public Area(Polygon2D p) {
		super(p.getPath());
	}

	public Area(Shape s) {
		super(s);
	}

	public Area(java.awt.geom.Area  a) {
		super(a);
	}

	public void dispose() {}

	@Override
	public List<Point2D> get2DPoints() {
		// The points come from the bounding box, not from the area's outline.
		return getBounds2D().get2DPoints();
	}

	@Override
	public void transform(AffineTransform transform) {
		super.transform(transform);
		this.dirty = true;
	}

	public void subtract(Area sa) {
		super.subtract(sa);
		this.dirty = true;
	}

	@Override
	public void subtract(java.awt.geom.Area sa) {
		super.subtract(sa);
		this.dirty = true;
	}

	public void add(Area sa) {
		super.add(sa);
		this.dirty = true;
	}

	@Override
	public void add(java.awt.geom.Area sa) {
		super.add(sa);
		this.dirty = true;
	}

	@Override
	public void reset() {
		super.reset();
		this.dirty = true;
	}

	public void intersect(Area sa) {
		super.intersect(sa);
		this.dirty = true;
	}

	@Override
	public void intersect(java.awt.geom.Area sa) {
		super.intersect(sa);
		this.dirty = true;
	}

	public void exclusiveOr(Area sa) {
		super.exclusiveOr(sa);
		this.dirty = true;
	}

	@Override
	public void exclusiveOr(java.awt.geom.Area sa) {
		super.exclusiveOr(sa);
		this.dirty = true;
	}

	/**
	 * The first call allocates the box. A dirty call copies fresh bounds into the existing object
	 * and clears the flag. Otherwise the cached box is returned unchanged.
	 */
	@Override
	public Rectangle2D getBounds2D() {
		if (this.bounds == null) {
			this.bounds = new Rectangle2D(super.getBounds2D());
		} else if (this.dirty) {
			this.bounds.setFrame((super.getBounds2D()));
			this.dirty = false;
		} else {
			return this.bounds;
		}
		return this.bounds;
	}


}
