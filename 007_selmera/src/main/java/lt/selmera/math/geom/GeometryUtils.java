/*
 * Static helpers that test for and compute intersections of polygons, areas, rectangles and
 * general shapes. Polygon tests check vertex containment in both directions, and actual overlaps
 * are built with the platform's area operations. Shapes that are neither polygon nor rectangle are
 * reduced to their bounding box through one shared static scratch rectangle.
 */
package lt.selmera.math.geom;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.List;

public final class GeometryUtils {
	private static Rectangle2D scratchRect = new Rectangle2D();

	/**
	 * Both lists are read using the x list's size, so each polygon's coordinate lists must have
	 * equal length.
	 */
	public static boolean intersects(Polygon2D p1, Polygon2D p2) {
		List<Double> xPoints = p2.getXpoints();
		List<Double> yPoints = p2.getYpoints();

		GeneralPath p1Path = p1.getPath();
		int size = xPoints.size();

		for (int i = 0; i < size; i++) {
			if (p1Path.contains(xPoints.get(i), yPoints.get(i))) {
				return true;
			}
		}

		xPoints = p1.getXpoints();
		yPoints = p1.getYpoints();

		GeneralPath p2Path = p2.getPath();
		size = xPoints.size();

		for (int i = 0; i < size; i++) {
			if (p2Path.contains(xPoints.get(i), yPoints.get(i))) {
				return true;
			}
		}
		return false;
	}

	public static boolean intersects(java.awt.geom.Area a1, java.awt.geom.Area a2) {
		// Intersecting a copy leaves a1 unchanged.
		java.awt.geom.Area a = new java.awt.geom.Area(a1);
		a.intersect(a2);
		return !a.isEmpty();
	}

	public static Rectangle2D intersection(Rectangle2D r1, Rectangle2D r2) {
		Rectangle2D rec = new Rectangle2D();
		java.awt.geom.Rectangle2D.intersect(r1, r2, rec);
		return rec;
	}

	/**
	 * The result is (result ∪ p2) ∩ p1, so the caller should pass an empty area to get only the
	 * overlap. On false, result is left untouched.
	 */
	public static boolean intersection(Polygon2D p1, Polygon2D p2, java.awt.geom.Area result) {
		if (!intersects(p1, p2)) {
			return false;
		}

		java.awt.geom.Area a1 = new java.awt.geom.Area(p1);
		java.awt.geom.Area a2 = new java.awt.geom.Area(p2);

		result.add(a2);
		result.intersect(a1);

		return true;
	}

	private static Rectangle2D intersectRect (Rectangle2D r1, Rectangle2D r2) {
		// Corner coordinates for r1
		double tlx1 = r1.x;
		double tly1 = r1.y;
		double brx1 = tlx1 + r1.width;
		double bry1 = tly1 + r1.height;

		// Corner coordinates for r2
		double tlx2 = r2.x;
		double tly2 = r2.y;
		double brx2 = tlx2 + r2.width;
		double bry2 = tly2 + r2.height;

		// Corners for intersection
		double tlxIs = (tlx1 > tlx2) ? tlx1 : tlx2;
		double tlyIs = (tly1 > tly2) ? tly1 : tly2;
		double brxIs = (brx1 < brx2) ? brx1 : brx2;
		double bryIs = (bry1 < bry2) ? bry1 : bry2;

		// Find height and width of intersection
		double wIs = brxIs - tlxIs;
		double hIs = bryIs - tlyIs;

		// If wIs or hIs negative, there was no intersection
		if (wIs < 0.0 || hIs < 0.0) { return null; }

		// Return intersection
		return new Rectangle2D(tlxIs, tlyIs, wIs, hIs);
	}

	private static Polygon2D toPolygon(Shape s) {
		Polygon2D poly;

		if (s instanceof Polygon2D) {
			poly = (Polygon2D) s;
		} else if (s instanceof Rectangle2D) {
			poly = ((Rectangle2D) s).getPolygon();
		} else {
			scratchRect.setFrame(s.getBounds2D());
			poly = scratchRect.getPolygon();
		}

		return poly;
	}

	public static Shape intersection(Shape s1, Shape s2) {
		// Two rectangles may return null here. For any other shape, only its bounding box is
		// intersected.
		if (s1 instanceof Rectangle2D && s2 instanceof Rectangle2D) {
			return intersectRect((Rectangle2D) s1, (Rectangle2D) s2);
		} else {
			Polygon2D p1 = toPolygon(s1);
			Polygon2D p2 = toPolygon(s2);

			if (!intersects(p1, p2)) {
				return null;
			}

			java.awt.geom.Area a1 = new java.awt.geom.Area(p1);
			java.awt.geom.Area a2 = new java.awt.geom.Area(p2);
			java.awt.geom.Area result = new java.awt.geom.Area();

			result.add(a2);
			result.intersect(a1);
			return result;
		}
	}
}
