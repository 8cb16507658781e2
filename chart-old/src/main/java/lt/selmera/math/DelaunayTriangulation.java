/*
 * Builds a Delaunay triangulation of 2D points that carry z values, and interpolates z linearly
 * over it. The constructor rejects points with equal x and y, sorts the caller's array by x in
 * place and runs triangulate. triangulate inserts the points one at a time into a mesh that starts
 * as a super triangle enclosing them all. Because the points arrive in x order, triangles whose
 * circumcircle lies wholly to the left of the current point are retired early. interpolateAt finds
 * the first triangle that contains a query point and evaluates the plane through its vertices.
 */
package lt.selmera.math;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Implements the Delaunay triangulation algorithm.
 */
public class DelaunayTriangulation implements Interpolator2D {

    /**
     * This inner class represents a triangle in a triangulation.
     */
    public static class Triangle {

        /**
         * The first vertex of triangle
         */
        public final Point p1;

        /**
         * The second vertex of triangle
         */
        public final Point p2;

        /**
         * The third vertex of triangle
         */
        public final Point p3;

        /**
         * The x coordinate of the circumcircle center
         */
        public final double cX;

        /**
         * The y coordinate of the circumcircle center
         */
        public final double cY;

        /**
         * The squared radius of the circumcircle
         */
        public final double cR2;


        /**
         * The circumcentre is where the perpendicular bisectors of AB and BC cross, and cR2 is its
         * squared distance to vertex3. For (0,0),(2,0),(0,2), AB is horizontal, so mAB is infinite
         * and mBC is 1, which gives a centre of (1,1) and cR2 = 2.
         */
        Triangle(Point vertex1, Point vertex2, Point vertex3) {
            this.p1 = vertex1;
            this.p2 = vertex2;
            this.p3 = vertex3;

            // This is the slope of AB's perpendicular bisector. A horizontal edge divides by zero
            // and yields an infinity.
            double mAB = -(vertex2.x - vertex1.x) / (vertex2.y - vertex1.y);
            double mBC = -(vertex3.x - vertex2.x) / (vertex3.y - vertex2.y);
            // Two vertical bisectors, or two equal slopes, mean the vertices are collinear, so no
            // circumcircle exists.
            if ((Double.isInfinite(mAB) && Double.isInfinite(mBC)) ||
                (mAB == mBC)) {
                throw new IllegalArgumentException("Invalid triangle");
            }

            // A vertical bisector of AB fixes cX at AB's midpoint, and cY then follows from BC's
            // bisector through BC's midpoint.
            if (Double.isInfinite(mAB)) {
                double x = (vertex2.x + vertex3.x) / 2;
                double y = (vertex2.y + vertex3.y) / 2;
                this.cX = (vertex2.x + vertex1.x) * 0.5d;
                this.cY = mBC * (this.cX - x) + y;
            } else if (Double.isInfinite(mBC)) {
                double x = (vertex1.x + vertex2.x) / 2;
                double y = (vertex1.y + vertex2.y) / 2;
                this.cX = (vertex3.x + vertex2.x) * 0.5d;
                this.cY = mAB * (this.cX - x) + y;
            } else {
                // In the general case this solves mAB(x - x1) + y1 = mBC(x - x2) + y2 for x.
                double x1 = (vertex1.x + vertex2.x) / 2;
                double x2 = (vertex2.x + vertex3.x) / 2;
                double y1 = (vertex1.y + vertex2.y) / 2;
                double y2 = (vertex2.y + vertex3.y) / 2;
                this.cX = (mAB * x1 - mBC * x2 + y2 - y1) / (mAB - mBC);
                this.cY = mAB * (this.cX - x1) + y1;
            }
            double dx = vertex3.x - this.cX;
            double dy = vertex3.y - this.cY;
            this.cR2 = dx * dx + dy * dy;
        }

        /**
         * Returns the sign of the cross product of (p1 - p2) and (p3 - p2), inverted: a positive
         * product gives -1, a negative one gives 1, and 0 means collinear.
         */
        private static int orientation(double x1, double y1, double x2, double y2, double x3, double y3) {
           double left = (y1 - y2) * (x3 - x2);
           double right = (y3 - y2) * (x1 - x2);
           double aa = left - right;
           if (aa > 0d) {
              return -1;
           } else
           if (aa < 0d) {
              return 1;
           } else {
              return 0;
           }
        }

        /**
         * This method checks whether a point specified with the parameters (x, y) is inside this triangle.
         */
        protected boolean contains(final double x, final double y) {           
            // A point outside the circumcircle cannot lie in the triangle, so the orientation
            // tests are skipped.
            double radiusXX = x - this.cX;
            double radiusYY = y - this.cY;
            if (radiusXX * radiusXX + radiusYY * radiusYY > cR2) {
                return false;
            }

            int s1 = orientation(x, y, p1.x, p1.y, p2.x, p2.y);
            int s2 = orientation(x, y, p2.x, p2.y, p3.x, p3.y);
            int s3 = orientation(x, y, p3.x, p3.y, p1.x, p1.y);

            // When all three sides are equal the point is strictly inside, whichever way the
            // vertices wind.
            if (s1 == s2 && s2 == s3) {
                return true;
            }
            // One zero with the other two signs agreeing puts the point on an edge. Two zeros put
            // it on a vertex, so boundary points count as contained.
            if (s1 == 0 && s2 == s3) {
                return true;
            }
            if (s2 == 0 && s1 == s3) {
                return true;
            }
            if (s3 == 0 && s1 == s2) {
                return true;
            }
            if (s1 == 0 && s2 == 0) {
                return true;
            }
            if (s1 == 0 && s3 == 0) {
                return true;
            }
            if (s2 == 0 && s3 == 0) {
                return true;
            }
            return false;
        }

        /**
         * Fits the plane Ax + By + Cz + D = 0 through the vertices and solves it for z. For
         * (0,0,0),(1,0,1),(0,1,2) this gives A=-1, B=-2, C=1 and D=0, so z = x + 2y.
         */
        double interpolateZ(final double x, final double y) {
            double A = p1.y * (p2.z - p3.z) + p2.y * (p3.z - p1.z) + p3.y * (p1.z - p2.z);
            double B = p1.z * (p2.x - p3.x) + p2.z * (p3.x - p1.x) + p3.z * (p1.x - p2.x);
            double C = p1.x * (p2.y - p3.y) + p2.x * (p3.y - p1.y) + p3.x * (p1.y - p2.y);
            double D = -p1.x * (p2.y * p3.z - p3.y * p2.z) - p2.x * (p3.y * p1.z - p1.y * p3.z) - p3.x * (p1.y * p2.z - p2.y * p1.z);
            return -(A * x + B * y + D) / C;
        }

        /**
         * A point exactly on the circle counts as inside.
         */
        boolean isInsideCircumcircle(final Point point) {
            double dx = point.x - this.cX;
            double dy = point.y - this.cY;
            return dx * dx + dy * dy <= this.cR2;
        }

        /**
         * This method checks whether this triangle and a given one have a common edge.
         */
        public boolean hasCommonEdge(final Triangle t) {
            // Vertices are compared by reference. Once p1 is found in t, any second shared vertex
            // makes a common edge.
            if (this.p1 == t.p1) {
                return (this.p2 == t.p2 || this.p2 == t.p3 ||
                        this.p3 == t.p3 || this.p3 == t.p2);
            }
            if (this.p1 == t.p2) {
                return (this.p2 == t.p1 || this.p2 == t.p3 ||
                        this.p3 == t.p3 || this.p3 == t.p1);
            }
            if (this.p1 == t.p3) {
                return (this.p2 == t.p1 || this.p2 == t.p2 ||
                        this.p3 == t.p2 || this.p3 == t.p1);
            }


            // When p1 is not shared, p2 and p3 must both appear in t, in any of the six
            // placements.
            return (this.p2 == t.p1 && this.p3 == t.p2) ||
                   (this.p2 == t.p2 && this.p3 == t.p3) ||
                   (this.p2 == t.p3 && this.p3 == t.p1) ||
                   (this.p2 == t.p2 && this.p3 == t.p1) ||
                   (this.p2 == t.p3 && this.p3 == t.p2) ||
                   (this.p2 == t.p1 && this.p3 == t.p3);
        }

        public String toString() {
            return new StringBuffer().append("<").append(this.p1).append(", ").append(this.p2).append(", ").append(this.p3).append(">").toString();
        }
    }

    /**
     * Holds an edge of a triangle removed during an insertion. Copies of it are matched by
     * reference in either direction.
     */
    private static class Edge {

        Point first;
        Point second;

        Edge(Point first, Point second) {
            this.first = first;
            this.second = second;
        }

    }

    public Point[] sourcePoints;
    /**
     * This is the same array as sourcePoints, except during triangulate, when it is a copy with
     * three extra slots for the super vertices.
     */
    public Point[] points;
    /**
     * Holds the result of the last triangulate call at its exact length. It is empty for fewer
     * than three points.
     */
    public Triangle[] triangles;

    /**
     * The check is pairwise and quadratic in the number of points. Equal x and y are rejected even
     * when z differs.
     */
    public DelaunayTriangulation(final Point[] source) {
        // Reject duplicate points
        for (int m = 0; m < source.length; m++) {
            for (int n = m+1; n < source.length; n++) {
                if (source[m].x == source[n].x) {
                    if (source[m].y == source[n].y) {
                        throw new IllegalArgumentException("Duplicate points");
                    }
                }
            }
        }

        // Ascending x is what lets triangulate retire triangles early. Arrays.sort is stable, so
        // ties keep their input order.
        Arrays.sort(source, new Comparator() {
            public int compare(Object o1, Object o2) {
                Point p1 = ((Point) o1);
                Point p2 = ((Point) o2);
                if (p1.x == p2.x) {
                    return 0;
                }
                return p1.x > p2.x ? 1 : -1;
            }
        });

        this.sourcePoints = source;
       	this.points = this.sourcePoints;
        triangulate();
    }

    /**
     * Each point deletes every active triangle whose circumcircle holds it, and the hole is
     * refilled with triangles joining the point to the hole's outline. trianglesTmp holds the
     * triangles still open to change, and this.triangles holds the final ones.
     */
    public void triangulate() {
        int completedCount = 0;
        this.triangles = new Triangle[0];
        int n = points.length;
        if (n < 3) {
        	return;
        }

        points = realloc(points, n + 3);

        double xmin = points[0].x;
        double xmax = points[0].x;
        double ymin = points[0].y;
        double ymax = points[0].y;
        for (int i = 0; i < n; i++) {
            if (points[i].x < xmin) {
            	xmin = points[i].x;
            }
            if (points[i].x > xmax) {
            	xmax = points[i].x;
            }
            if (points[i].y < ymin) {
            	ymin = points[i].y;
            }
            if (points[i].y > ymax) {
            	ymax = points[i].y;
            }
        }
        double dx = xmax - xmin;
        double dy = ymax - ymin;
        double dmax = (dx > dy) ? dx : dy;
        // The corners become (xmin-dmax, ymax+3dmax), (xmin-dmax, ymin-dmax) and (xmax+3dmax,
        // ymin-dmax). For points filling the unit square, dmax is 1, giving (-1,4), (-1,-1) and
        // (4,-1). The hypotenuse x+y=3 clears the square's corner at x+y=2.
        xmin = xmin - dmax;

        // Super triangle enclosing all points
        Point p1 = new Point(xmin, ymax + 3 * dmax, 0);
        Point p2 = new Point(xmin, ymin - dmax, 0);
        Point p3 = new Point(xmax + 3 * dmax, ymin - dmax, 0);
        points[n] = p1;
        points[n + 1] = p2;
        points[n + 2] = p3;

        int triangleCount = 0;
        Triangle[] trianglesTmp = new Triangle[50];
        trianglesTmp[triangleCount++] = new Triangle(p1, p2, p3);

        Edge[] edges = new Edge[50];

        for (int i = 0; i < n; i++) {
            int edgesCount = 0;
            int j = 0;
            while (j < triangleCount) {
                Triangle triangle = trianglesTmp[j];
                dx = points[i].x - triangle.cX;
                // Points are sorted by x, so no remaining point can fall into this circumcircle
                if (dx * dx > triangle.cR2) {
                    // The triangle is final, so it moves to the result, which grows by 50 slots
                    // when full.
                    if (this.triangles.length == completedCount) {
                        this.triangles = resizeTriangles(triangles, completedCount + 50);
                    }
                    this.triangles[completedCount++] = triangle;
                    // This is an unordered removal: the last active triangle fills slot j, and j
                    // steps back so the slot is examined again.
                    trianglesTmp[j--] = trianglesTmp[--triangleCount];
                } else {
                    // The three edges of this triangle will bound the hole the new point fills.
                    if (triangle.isInsideCircumcircle(points[i])) {
                        if (edges.length < edgesCount + 3) {
                            edges = resizeEdges(edges, edgesCount + 3);
                        }
                        edges[edgesCount + 0] = new Edge(triangle.p1, triangle.p2);
                        edges[edgesCount + 1] = new Edge(triangle.p2, triangle.p3);
                        edges[edgesCount + 2] = new Edge(triangle.p3, triangle.p1);
                        edgesCount += 3;

                        trianglesTmp[j--] = trianglesTmp[--triangleCount];
                    }
                }
                j++;
            }

            // An edge shared by two removed triangles lies inside the hole, so both copies are
            // nulled. The surviving edges form the outline.
            for (j = 0; j < edgesCount; j++) {
                if (edges[j] == null) {
                    continue;
                }
                for (int k = j + 1; k < edgesCount; k++) {
                    if (edges[j] == null || edges[k] == null) {
                        continue;
                    }
                    if (((edges[j].first == edges[k].second) && (edges[j].second == edges[k].first)) ||
                        ((edges[j].first == edges[k].first) && (edges[j].second == edges[k].second))) {
                        edges[j] = null;
                        edges[k] = null;
                    }
	            }
            }

            Edge edge = null;
            // Each outline edge joined to the new point becomes an active triangle. The Triangle
            // constructor throws if the three points are collinear.
            for (j = 0; j < edgesCount; j++) {
                edge = edges[j];
                if (edge != null) {
                    Triangle triangle = new Triangle(edges[j].first, edges[j].second, points[i]);
                    if (trianglesTmp.length == triangleCount) {
                        trianglesTmp = resizeTriangles(trianglesTmp, triangleCount + 50);
                    }
                    trianglesTmp[triangleCount++] = triangle;
                }
            }
        }

        // After the last insertion, the still-active triangles are appended to the finished ones.
        this.triangles = resizeTriangles(triangles, completedCount + triangleCount);
        System.arraycopy(trianglesTmp, 0, this.triangles, completedCount, triangleCount);
        completedCount += triangleCount;

        // Removes every triangle that touches a super vertex, using the same swap-and-recheck
        // step, so only triangles over input points remain.
        for (int j = 0; j < completedCount; j++) {
            Triangle triangle = this.triangles[j];
            if (triangle.p1 == p1 || triangle.p1 == p2 || triangle.p1 == p3 ||
                triangle.p2 == p1 || triangle.p2 == p2 || triangle.p2 == p3 ||
                triangle.p3 == p1 || triangle.p3 == p2 || triangle.p3 == p3) {

                this.triangles[j--] = this.triangles[--completedCount];
            }
        }

        // Restores points to the input array and trims triangles to the kept count.
        this.points = this.sourcePoints;
        this.triangles = resizeTriangles(this.triangles, completedCount);
    }

    private static Edge[] resizeEdges(final Edge[] array, final int newSize) {
        Edge[] data = new Edge[newSize];
        System.arraycopy(array, 0, data, 0, Math.min(newSize, array.length));
        return data;
    }

    private static Triangle[] resizeTriangles(final Triangle[] array, final int newSize) {
        Triangle[] data = new Triangle[newSize];
        System.arraycopy(array, 0, data, 0, Math.min(newSize, array.length));
        return data;
    }

    /**
     * Copies as much as fits into a new array, and extra slots stay null. The two helpers above
     * work the same way.
     */
    protected static Point[] realloc(final Point[] array, final int newSize) {
        Point[] data = new Point[newSize];
        System.arraycopy(array, 0, data, 0, Math.min(newSize, array.length));
        return data;
    }

    /**
     * Scans linearly. A point on a shared edge takes its value from whichever triangle comes
     * first.
     */
    public double interpolateAt(final double x, final double y) {
        for (int k = 0; k < this.triangles.length; k++) {
            if (this.triangles[k].contains(x, y)) {
                return this.triangles[k].interpolateZ(x, y);
            }
        }
        // Points outside every triangle yield 0, and so does any query when there are fewer than
        // three input points.
        return 0;
    }
}
