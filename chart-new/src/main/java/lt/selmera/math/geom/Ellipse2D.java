/*
 * An axis-aligned ellipse defined by its bounding frame, used for point and rectangle containment
 * and rectangle intersection tests; it exposes no outline points. Each test maps coordinates into
 * the frame's unit square shifted to center zero, where the ellipse becomes a circle of radius
 * 0.5.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

public class Ellipse2D implements Primitive2D {

	public double x;
	public double y;
	public double width;
	public double height;
	
	private static final long serialVersionUID = 7458296097444568881L;

	public Ellipse2D(double x, double y, double width, double height) {
		this.setFrame(x, y, width, height);
	}
	
	public void setFrame(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public List<Point2D> get2DPoints() {
		return new ArrayList<Point2D>();
	}
	
	@Override
	public boolean contains(Point2D p) {
		return contains(p.x, p.y);
	}
	
	/**
	 * A frame with zero or negative width or height contains nothing. Example: frame (0,0,10,20)
	 * and point (5,10) give normx=0 and normy=0, so the point is inside. Point (10,10) gives
	 * normx=0.5, whose square is 0.25, which is not less than 0.25, so boundary points count as
	 * outside.
	 */
	private boolean contains(double xp, double yp) {
		if (width <= 0 || height <= 0) {
			return false;
		}
		double normx = (xp - x) / width - 0.5;
		double normy = (yp - y) / height - 0.5;
		return (normx * normx + normy * normy) < 0.25;
	}
	
	/**
	 * Checking the four corners is enough because the ellipse is convex, so it holds the whole
	 * rectangle exactly when it holds every corner.
	 */
	private boolean contains(double x, double y, double w, double h) {
		return (contains(x, y) &&
				contains(x + w, y) &&
				contains(x, y + h) &&
				contains(x + w, y + h));
	}
	
	@Override
	public boolean contains(Rectangle2D r) {
		return contains(r.x, r.y, r.width, r.height);
	}

	@Override
	public Rectangle2D getBounds2D() {
		return new Rectangle2D(x, y, width, height);
	}
	
	/**
	 * Finds the rectangle's point nearest the circle center (0,0 in normalized space) by clamping
	 * 0 into each normalized span, then tests that point against radius 0.5. When 0 lies inside
	 * both spans, nearx and neary are 0 and the result is true.
	 */
	private boolean intersects(double x, double y, double w, double h) {
		if (w <= 0 || h <= 0 || width <= 0 || height <= 0) {
			return false;
		}
		double normx0 = (x - this.x) / this.width - 0.5;
		double normx1 = normx0 + w / this.width;
		double normy0 = (y - this.y) / this.height - 0.5;
		double normy1 = normy0 + h / this.height;
		// find nearest x (left edge, right edge, 0.0)
		// find nearest y (top edge, bottom edge, 0.0)
		// if nearest x,y is inside the circle, intersects...
		double nearx = (normx0 > 0.0 ? normx0 : (normx1 < 0.0 ? normx1 : 0.0));
		double neary = (normy0 > 0.0 ? normy0 : (normy1 < 0.0 ? normy1 : 0.0));
		 return ((nearx * nearx + neary * neary) < 0.25); 
	}

	@Override
	public boolean intersects(Rectangle2D r) {
		return intersects(r.x, r.y, r.width, r.height);
	}




}
