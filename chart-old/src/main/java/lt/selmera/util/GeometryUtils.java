package lt.selmera.util;

import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Geometry tests on AWT shapes: whether one rectangle lies inside another, with edge sums checked
 * for int overflow, and a vertex-based overlap test for polygons.
 */
public final class GeometryUtils {

    public static boolean contains(Rectangle r, Rectangle b) {
        int h;
        int w = r.width;
        if (((w | (h = r.height) | b.width | b.height) < 0)) {
            return false;
        }
        int x = r.x;
        int y = r.y;
        if (b.x < x || b.y < y) {
            return false;
        }
        w += x;
        int bw = b.width + b.x;
        // A right edge of b not above b.x (overflow or zero width) is rejected unless r's edge
        // overflowed too. Example: r=(0,0,10,10), b=(2,2,3,3) gives bw=5, not beyond w=10, so it
        // passes.
        if ((bw <= b.x) ? ((w >= x) || (bw > w)) : ((w >= x) && (bw > w))) {
            return false;
        }
        h += y;
        int bh = b.height + b.y;
        if ((bh <= b.y) ? ((h >= y) || (bh > h)) : ((h >= y) && (bh > h))) {
            return false;
        }
        return true;
    }
    
    public static boolean intersects(Polygon p1, Polygon p2) {
        // Only vertices are tested: the result is true only if some vertex of one polygon lies
        // inside the other under Polygon.contains. Polygons with no points give false.
        for (int i = 0; i < p2.npoints; i++) {
            if (p1.contains(p2.xpoints[i], p2.ypoints[i]))
                return true;
        }
        for (int i = 0; i < p1.npoints; i++) {
            if (p2.contains(p1.xpoints[i], p1.ypoints[i]))
                return true;
        }
        return false;
    }
}
