/*
 * Models an axis-aligned rectangle with rounded corners, where arcwidth and archeight give the
 * full size of each corner ellipse. Setters, grow and translate change the public fields in place
 * with no checks. The hit tests clamp each arc to the rectangle's size and halve it to get corner
 * radii. They accept anything in the straight cross-shaped band at once and test the rest against
 * the nearest corner ellipse. equals compares every field within EPSILON.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

public class RoundRectangle2D implements Primitive2D
{

	private static final long serialVersionUID = -2696836742043374445L;
	private static final double EPSILON = 1e-5;

	public double x;
	public double y;
	public double width;
	public double height;
	public double arcwidth;
	public double archeight;

	public RoundRectangle2D()
	{
		this(0., 0., 0., 0., 0., 0.);
	}

	public RoundRectangle2D(RoundRectangle2D r)
	{
		this(r.x, r.y, r.width, r.height, r.arcwidth, r.archeight);
	}

	public RoundRectangle2D(Rectangle2D r, double arcw, double arch)
	{
		this(r.x, r.y, r.width, r.height, arcw, arch);
	}
	
	public RoundRectangle2D(double x, double y)
	{
		this(x, y, 0., 0., 0., 0.);
	}

	public RoundRectangle2D(double x, double y, double w, double h, double arcw, double arch)
	{
		setRoundRect(x, y, w, h, arcw, arch);
	}

	public void setRoundRect(double x, double y, double w, double h, double arcw, double arch)
	{
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.arcwidth = arcw;
		this.archeight = arch;
	}

	public void setSize(double width, double height)
	{
		this.height = height;
		this.width = width;
	}

	public void setArcSize(double arcwidth, double archeight)
	{
		this.arcwidth = arcwidth;
		this.archeight = archeight;
	}

	public RoundRectangle2D(Point2D first, Point2D last, double arcw, double arch)
	{
		setFrame(first, last);
		this.arcwidth = arcw;
		this.archeight = arch;
	}

	/**
	 * Orders two opposite corners so x and y are the smaller coordinates and sizes are positive:
	 * first (5, 1) and last (2, 4) give x = 2, width = 3, y = 1, height = 3.
	 */
	public void setFrame(Point2D first, Point2D last)
	{
		if (first.x > last.x) {
			this.x = last.x;
			this.width = first.x - last.x;
		} else {
			this.x = first.x;
			this.width = last.x - first.x;
		}
		if (first.y > last.y) {
			this.y = last.y;
			this.height = first.y - last.y;
		} else {
			this.y = first.y;
			this.height = last.y - first.y;
		}
	}

	/**
	 * Moves each side outward by h or v, so grow(1, 2) on (0, 0, 10, 10) gives (-1, -2, 12, 14);
	 * negative values shrink, and a size at zero or below makes contains and intersects return
	 * false.
	 */
	public void grow(double h, double v)
	{
		x -= h;
		y -= v;
		width += 2 * h;
		height += 2 * v;
	}
	
	public void translate(double dx, double dy)
	{
		x += dx;
		y += dy;
	}
	

	public void setLocation(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public void setLocation(Point2D p)
	{
		setLocation(p.x, p.y);
	}
	

	/**
	 * Returns the four corners of the bounding box, ignoring the arcs, without repeating the first
	 * point.
	 */
	public List<Point2D> get2DPoints()
	{
		List<Point2D> result = new ArrayList<Point2D>();
		result.add(new Point2D(this.x, this.y));
		result.add(new Point2D(this.x + this.width, this.y));
		result.add(new Point2D(this.x + this.width, this.y + this.height));
		result.add(new Point2D(this.x, this.y + this.height));
		return result;
	}

	public boolean equals(Object obj)
	{
		if (obj == this) {
			return true;
		}
		if (obj instanceof RoundRectangle2D) {
			RoundRectangle2D rr2d = (RoundRectangle2D) obj;
			return ((Math.abs(arcwidth - rr2d.arcwidth) <= EPSILON) && (Math.abs(archeight - rr2d.archeight) <= EPSILON) && (Math.abs(x - rr2d.x) <= EPSILON) && (Math.abs(y - rr2d.y) <= EPSILON) && (Math.abs(width - rr2d.width) <= EPSILON) && (Math.abs(height - rr2d.height) <= EPSILON));
		}
		return false;
	}
	
	public int hashCode()
	{
		// equals accepts differences up to EPSILON per field, so any hash built from the field
		// values could differ for round rectangles that compare equal; a constant keeps them
		// consistent.
		return 0;
	}

	/**
	 * Edges are half-open: the left and top edges count as inside, the right and bottom do not.
	 */
	private boolean contains(double x, double y)
	{
		if (width <= 0. || height <= 0.) {
			return false;
		}
		double x0 = this.x;
		double y0 = this.y;
		double x1 = x0 + this.width;
		double y1 = y0 + this.height;
		if ((x < x0) || (y < y0) || (x >= x1) || (y >= y1)) {
			return false;
		}
		double aw = Math.min(width, Math.abs(arcwidth)) / 2.;
		double ah = Math.min(height, Math.abs(archeight)) / 2.;
		// A point between the corner arcs horizontally or vertically lies on a straight part, so
		// no ellipse test is needed.
		if (x >= (x0 + aw) && x < (x1 - aw)) {
			return true;
		}
		if (y >= (y0 + ah) && y < (y1 - ah)) {
			return true;
		}
		// centre of the corner arc nearest to the point
		double cx = (x < x0 + aw) ? x0 + aw : x1 - aw;
		double cy = (y < y0 + ah) ? y0 + ah : y1 - ah;
		// Example: frame (0, 0, 10, 10) with arcs 4 gives radii 2; point (1, 1) maps to (-0.5,
		// -0.5) around centre (2, 2), sum 0.5, inside, while (0.5, 0.5) maps to (-0.75, -0.75),
		// sum 1.125, outside.
		x = (x - cx) / aw;
		y = (y - cy) / ah;
		return ((x * x + y * y) <= 1.0);
	}

	public boolean contains(Point2D point)
	{
		return contains(point.x, point.y);
	}
	
	/**
	 * Tests the four corners only; under the half-open edge rule a rectangle whose right or bottom
	 * edge meets the frame is not contained.
	 */
	private boolean contains(double x, double y, double w, double h)
	{
		if (width <= 0. || height <= 0. || w <= 0. || h <= 0.) {
			return false;
		}
		return (contains(x, y) && contains(x + w, y) && contains(x, y + h) && contains(x + w, y + h));
	}

	public boolean contains(Rectangle2D rect)
	{
		return contains(rect.x, rect.y, rect.width, rect.height);
	}

	public Rectangle2D getBounds2D()
	{
		return new Rectangle2D(x, y, width, height);
	}

	/**
	 * Sorts a coordinate into five zones: 0 before left, 1 in the left arc zone, 2 in the straight
	 * middle, 3 in the right arc zone, 4 at or past right. With left 0, right 10 and size 2: 1
	 * gives 1, 5 gives 2, 9 gives 3, 10 gives 4.
	 */
	private static int classify(double coord, double left, double right, double coordsize)
	{
		if (coord < left) {
			return 0;
		} else if (coord < left + coordsize) {
			return 1;
		} else if (coord < right - coordsize) {
			return 2;
		} else if (coord < right) {
			return 3;
		}
		return 4;
	}

	private boolean intersects(double x, double y, double w, double h)
	{
		if (width <= 0. || height <= 0. || w <= 0. || h <= 0.) {
			return false;
		}
		double rrx0 = this.x;
		double rry0 = this.y;
		double rrx1 = rrx0 + this.width;
		double rry1 = rry0 + this.height;
		// Check for trivial rejection - entire shapes are non intersecting
		if (x + w <= rrx0 || x >= rrx1 || y + h <= rry0 || y >= rry1) {
			return false;
		}
		double aw = Math.min(width, Math.abs(arcwidth)) / 2.;
		double ah = Math.min(height, Math.abs(archeight)) / 2.;

		int rx0class = classify(x, rrx0, rrx1, aw);
		int rx1class = classify(x + w, rrx0, rrx1, aw);
		int ry0class = classify(y, rry0, rry1, ah);
		int ry1class = classify(y + h, rry0, rry1, ah);

		// An edge of the rectangle lies in the straight part of the round rect
		if (rx0class == 2 || rx1class == 2 || ry0class == 2 || ry1class == 2) {
			return true;
		}
		// The rectangle spans the round rect in one direction
		if (rx0class < 2 && rx1class > 2 || ry0class < 2 && ry1class > 2) {
			return true;
		}
		// Test the rectangle corner nearest to the arc against the ellipse
		double rx = (rx1class == 1) ? (x + w - (rrx0 + aw)) / aw : (x - (rrx1 - aw)) / aw;
		double ry = (ry1class == 1) ? (y + h - (rry0 + ah)) / ah : (y - (rry1 - ah)) / ah;
		return (rx * rx + ry * ry <= 1.0);
	}

	public boolean intersects(Rectangle2D rect)
	{
		return intersects(rect.x, rect.y, rect.width, rect.height);
	}

}
