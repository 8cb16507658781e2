/*
 * A 2D line segment with public endpoint fields, used for drawing and hit-testing. A point hit
 * first passes a cheap 3-unit box test around the endpoints, then a test against a quadrilateral
 * widened 2 units around the segment, built by getBoundingPolygon. Rectangle hits go to
 * Rectangle2D.intersectsLine. Static helpers give point distances to the infinite line through two
 * points and the combined bounds of many segments.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a 2D line segment between two endpoints.
 *
 */
public class Line2D implements Primitive2D {
	
	private static final long serialVersionUID = -7420172045617060056L;
	public double x1;
	public double y1;
	public double x2;
	public double y2;

	public Line2D() {

	}

	public Line2D(Point2D p1, Point2D p2) {
		this(p1.x, p1.y, p2.x, p2.y);
	}

	public Line2D(double x1, double y1, double x2, double y2) {
		setLine(x1, y1, x2, y2);
	}

	public void setLine(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public void setLine(Point2D p1, Point2D p2) {
		this.x1 = p1.x;
		this.y1 = p1.y;
		this.x2 = p2.x;
		this.y2 = p2.y;
	}

	/** 
	 * Gets the segment end points.
	 * 
	 */
	@Override
	public List<Point2D> get2DPoints() {
		List<Point2D> list = new ArrayList<Point2D>();
		list.add(new Point2D(x1, y1));
		list.add(new Point2D(x2, y2));
		return list;
	}

	/**
	 * Returns true if the segment contains the point.
	 */
	@Override
	public boolean contains(Point2D p) {
		// if the point is outside a small bounding area of the segment, return false
		if ((p.x < x1 - 3 && p.x < x2 - 3) ||
				(p.x > x1 + 3 && p.x > x2 + 3) ||
				(p.y < y1 - 3 && p.y < y2 - 3) ||
				(p.y > y1 + 3 && p.y > y2 + 3)) {
			return false;
		}

		return getBoundingPolygon().contains(p);
	}

	/**
	 * Returns false, the segment does not contain the rectangle because it has no "area".
	 */
	@Override
	public boolean contains(Rectangle2D r) {
		return false;
	}
	
	@Override
	public boolean intersects(Rectangle2D r) {
		return r.intersectsLine(x1, y1, x2, y2);
	}

	@Override
	public Rectangle2D getBounds2D() {
		// Orders each axis so width and height are never negative, whichever endpoint comes first.
		// Example: (5,1)-(2,4) gives x=2, y=1, w=3, h=3.
		double x;
		double y;
		double w;
		double h;
		if (x1 < x2) {
			x = x1;
			w = x2 - x1;
		} else {
			x = x2;
			w = x1 - x2;
		}
		if (y1 < y2) {
			y = y1;
			h = y2 - y1;
		} else {
			y = y2;
			h = y1 - y2;
		}
		return new Rectangle2D(x, y, w, h);
	}

	/**
	 * Squared distance from (px,py) to the infinite line through the two points, by Pythagoras:
	 * |AP|² minus (AP·AB)²/|AB|². Example: A=(0,0), B=(4,0), P=(2,3) gives 4+9-64/16 = 9.
	 */
	public static double getPointDistanceToLineSq(double x1, double y1, double x2, double y2, double px, double py) {
		double pd2;
		double ux = x2 - x1;
		double uy = y2 - y1;
		double vx = px - x1;
		double vy = py - y1;
		// Calculate the scalar projection of AP onto AB,
		// then multiply by AB to get the projection vector.
		double det = vx * ux + vy * uy;
		pd2 = vx * vx + vy * vy - det*det/(ux*ux+uy*uy);

		// Rounding can push the difference slightly below zero for points on the line, and
		// clamping keeps Math.sqrt in the callers from returning NaN.
		if (pd2 < 0) {
			pd2 = 0;
		}
		return pd2;
	}

	public static double getPointDistanceToLine(double x1, double y1, double x2, double y2, double px, double py) {
		return Math.sqrt(getPointDistanceToLineSq(x1,y1,x2,y2,px,py));
	}
	
	public double getDistanceTo(Point2D p) {
		return Math.sqrt(getPointDistanceToLineSq(x1, y1, x2, y2, p.x, p.y));
	}

	public Polygon2D getBoundingPolygon() {

		Polygon2D poly = new Polygon2D();
		double offset = 2;
		// Chooses the padding by the dominant axis. Shallow segments are padded 2 units in y at
		// each end and extended 2 units past each end along x; steep ones swap the roles. Example:
		// (0,0)-(10,1) gives corners (-2,-2), (-2,2), (12,3), (12,-1).
		if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
			// The sign follows the segment's direction, so each end is extended away from the
			// segment and not back over it.
			double dx1 = (x2 > x1 ? offset : -offset);
			double dy1 = offset;
			poly.addPoint(x1 - dx1, y1 - dy1);
			poly.addPoint(x1 - dx1, y1 + dy1);
			poly.addPoint(x2 + dx1, y2 + dy1);
			poly.addPoint(x2 + dx1, y2 - dy1);
		} else {
			// vertical or at least 45 degrees steep
			double dx1 = offset;
			double dy1 = (y2 > y1 ? offset : -offset);
			poly.addPoint(x1 - dx1, y1 - dy1);
			poly.addPoint(x1 + dx1, y1 - dy1);
			poly.addPoint(x2 + dx1, y2 + dy1);
			poly.addPoint(x2 - dx1, y2 + dy1);
		}
		poly.close();
		return poly;
	}

	public static Rectangle2D getBounds(Line2D[] lines) {
		// A null or empty array yields a default-constructed Rectangle2D.
		if (lines == null || lines.length == 0) {
			return new Rectangle2D();
		}
		Line2D line = lines[0];
		double x = Math.min(line.x1, line.x2);
		double y = Math.min(line.y1, line.y2);
		double mx = Math.max(line.x1, line.x2);
		double my = Math.max(line.y1, line.y2);

		// Starts from the first segment's extent and widens the min and max with each of the
		// remaining segments.
		for (int i = 1, length = lines.length; i < length; i++) {
			line = lines[i];
			x = Math.min(x, Math.min(line.x1, line.x2));
			y = Math.min(y, Math.min(line.y1, line.y2));
			mx = Math.max(mx, Math.max(line.x1, line.x2));
			my = Math.max(my, Math.max(line.y1, line.y2));
		}
		return new Rectangle2D(x, y, mx - x, my - y);
	}
}
