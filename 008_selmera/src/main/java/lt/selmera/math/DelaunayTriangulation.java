/*
 * Builds a Delaunay triangulation of scattered (x, y) points and uses it to interpolate their z
 * values linearly. The constructor rejects exact duplicates, sorts the input by x and calls
 * triangulate. triangulate runs an incremental Bowyer–Watson sweep: it adds a large enclosing
 * triangle, and each point in x order carves out the triangles whose circumcircles hold it and
 * refills the hole with a fan. At the end, triangles touching the enclosing vertices are dropped.
 * interpolateAt then finds the triangle under a query and evaluates the plane through its corners.
 * Vertices are compared by reference throughout, so triangles must share the same Point objects.
 */
package lt.selmera.math;

import java.util.Arrays;
import java.util.Comparator;

public class DelaunayTriangulation implements Interpolator2D {

    /**
     * During triangulate this holds the sorted input followed by three enclosing vertices at
     * indices n to n+2; afterwards it is the sorted input again.
     */
    public Point[] points;
    public Triangle[] triangles;
    /**
     * The caller's array itself, sorted in place by the constructor.
     */
    public Point[] sourcePoints;

    public DelaunayTriangulation(Point[] points) {
        // Pairwise check costs O(n squared); only exact x and y equality counts as a duplicate,
        // and z is ignored.
        for (int i = 0; i < points.length; i++) {
            for (int j = i + 1; j < points.length; j++) {
                if ((points[i].x == points[j].x) && (points[i].y == points[j].y)) {
                    throw new IllegalArgumentException("Duplicate points");
                }
            }
        }
        // Sorts the caller's array in place by x only; ties keep their relative order because
        // Arrays.sort on objects is stable. The sweep in triangulate relies on this ascending x
        // order.
        Arrays.sort(points, new Comparator() {
            public int compare(Object o1, Object o2) {
                double x1 = ((Point) o1).x;
                double x2 = ((Point) o2).x;
                if (x1 == x2) {
                    return 0;
                }
                return ((x1 > x2) ? 1 : -1);
            }
        });
        sourcePoints = points;
        this.points = sourcePoints;
        triangulate();
    }

    public void triangulate() {
        int nTriangles = 0;
        //reset from previous actions
        triangles = new Triangle[0];

        //Super Triangle
        int n = points.length;
        // With fewer than three points the result is an empty triangle array, so interpolateAt
        // returns 0 everywhere.
        if (n < 3) {
            return;
        }

        // Makes room for the three enclosing vertices after the n input points.
        points = realloc(points, n + 3);
        double xmin = points[0].x;
        double xmax = points[0].x;
        double ymin = points[0].y;
        double ymax = points[0].y;
        for (int p = 0; p < n; p++) {
            if (points[p].x < xmin)
                xmin = points[p].x;
            if (points[p].x > xmax)
                xmax = points[p].x;
            if (points[p].y < ymin)
                ymin = points[p].y;
            if (points[p].y > ymax)
                ymax = points[p].y;
        }

        double dx = xmax - xmin;
        double dy = ymax - ymin;
        // Both branches build the same triangle, with rMax the larger extent; for x in [0, 10] and
        // y in [0, 4], rMax is 10 and the corners are (-10, 34), (-10, -10) and (40, -10), well
        // outside the bounding box.
        if (dx > dy) {
            double rMax = dx;
            points[n + 0] = new Point(xmin - rMax, ymax + 3 * rMax, 0);
            points[n + 1] = new Point(xmin - rMax, ymin - rMax, 0);
            points[n + 2] = new Point(xmax + 3 * rMax, ymin - rMax, 0);
        } else {
            double rMax = dy;
            points[n + 0] = new Point(xmin - rMax, ymax + 3 * rMax, 0);
            points[n + 1] = new Point(xmin - rMax, ymin - rMax, 0);
            points[n + 2] = new Point(xmax + 3 * rMax, ymin - rMax, 0);
        }

        //Tempos
        int nTempTriangles = 1;
        // Active triangles whose circumcircles may still be hit by later points; this array and
        // edges both grow on demand.
        Triangle[] tempTriangles = new Triangle[50];
        tempTriangles[0] = new Triangle(points[n + 0], points[n + 1], points[n + 2]);
        int nEdges = 0;
        Edge[] edges = new Edge[50];

        //Main loop
        for (int p = 0; p < n; p++) {
            // edges collects the boundary of the hole carved by point p, three edges per removed
            // triangle.
            nEdges = 0;
            for (int t = 0; t < nTempTriangles; t++) {
                Triangle triangle = tempTriangles[t];
                // Points are sorted by x, so a circumcircle left behind can no longer change
                double distX = points[p].x - triangle.cX;
                // A finished triangle moves to the result; swapping in the last active entry and
                // decrementing t makes the loop re-examine the moved entry.
                if (distX * distX > triangle.cR2) {
                    if (triangles.length == nTriangles) {
                        triangles = growTriangles(triangles, nTriangles + 50);
                    }
                    triangles[nTriangles++] = triangle;
                    tempTriangles[t--] = tempTriangles[--nTempTriangles];
                    continue;
                }
                // The test is inclusive, so a point lying exactly on a circumcircle also removes
                // the triangle.
                if (triangle.circumcircleContains(points[p])) {
                    if (edges.length < nEdges + 3) {
                        edges = growEdges(edges, nEdges + 3);
                    }
                    edges[nEdges + 0] = new Edge(triangle.p1, triangle.p2);
                    edges[nEdges + 1] = new Edge(triangle.p2, triangle.p3);
                    edges[nEdges + 2] = new Edge(triangle.p3, triangle.p1);
                    nEdges += 3;
                    tempTriangles[t--] = tempTriangles[--nTempTriangles];
                }
            }
            // An edge shared by two removed triangles is interior to the hole; both copies, in
            // either direction, are nulled so only the hole's outline remains.
            for (int j = 0; j < nEdges; j++) {
                for (int k = j + 1; k < nEdges; k++) {
                    if ((edges[j] == null) || (edges[k] == null)) {
                        continue;
                    }
                    if (((edges[j].start == edges[k].end && edges[j].end == edges[k].start)) || ((edges[j].start == edges[k].start && edges[j].end == edges[k].end))) {
                        edges[j] = null;
                        edges[k] = null;
                    }
                }
            }
            for (int j = 0; j < nEdges; j++) {
                if (edges[j] == null) {
                    continue;
                }
                // Connects each outline edge to p, re-triangulating the hole as a fan around p;
                // the Triangle constructor throws IllegalArgumentException if the edge and p are
                // collinear.
                Triangle triangle = new Triangle(edges[j].start, edges[j].end, points[p]);
                if (tempTriangles.length == nTempTriangles) {
                    tempTriangles = growTriangles(tempTriangles, nTempTriangles + 50);
                }
                tempTriangles[nTempTriangles++] = triangle;
            }
        }

        //Assemble triangulation
        triangles = growTriangles(triangles, nTriangles + nTempTriangles);
        System.arraycopy(tempTriangles, 0, triangles, nTriangles, nTempTriangles);
        nTriangles += nTempTriangles;

        //Remove tri forming super-triangle
        for (int t = 0; t < nTriangles; t++) {
            Triangle triangle = triangles[t];
            if (triangle.p1 == points[n + 0] || triangle.p1 == points[n + 1] || triangle.p1 == points[n + 2] || triangle.p2 == points[n + 0] || triangle.p2 == points[n + 1] || triangle.p2 == points[n + 2] || triangle.p3 == points[n + 0] || triangle.p3 == points[n + 1] || triangle.p3 == points[n + 2]) {
                triangles[t--] = triangles[--nTriangles];
            }
        }

        //Put the back original points
        points = sourcePoints;

        //Shrink array
        triangles = growTriangles(triangles, nTriangles);
    }

    /**
     * Copies into a new array of newLength, truncating or padding with nulls; growTriangles and
     * realloc do the same for their types.
     */
    private static Edge[] growEdges(Edge[] edges, int newLength) {
        Edge[] newEdges = new Edge[newLength];
        System.arraycopy(edges, 0, newEdges, 0, Math.min(newLength, edges.length));
        return newEdges;
    }

    private static Triangle[] growTriangles(Triangle[] triangles, int newLength) {
        Triangle[] newTriangles = new Triangle[newLength];
        System.arraycopy(triangles, 0, newTriangles, 0, Math.min(newLength, triangles.length));
        return newTriangles;
    }

    protected static Point[] realloc(Point[] pointArray, int newLength) {
        Point[] newPoints = new Point[newLength];
        System.arraycopy(pointArray, 0, newPoints, 0, Math.min(newLength, pointArray.length));
        return newPoints;
    }

    /**
     * Stored with a direction; the duplicate check in triangulate compares both orientations by
     * reference.
     */
    private static class Edge {
        Point start;
        Point end;

        Edge(Point start, Point end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Linear scan: the first triangle whose closed area holds the point wins, so a point on a
     * shared edge uses whichever triangle comes first. Outside the convex hull it returns 0.
     */
    public double interpolateAt(double x, double y) {
        for (int i = 0; i < triangles.length; i++) {
            if (triangles[i].contains(x, y)) {
                return (triangles[i].interpolate(x, y));
            }
        }
        return (0);
    }

    /**
     * Holds its circumcircle centre (cX, cY) and squared radius cR2, computed once in the
     * constructor.
     */
    public static class Triangle {
        public final Point p1;
        public final Point p2;
        public final Point p3;
        public final double cX;
        public final double cY;
        public final double cR2;

        Triangle(Point p1, Point p2, Point p3) {
            this.p1 = p1;
            this.p2 = p2;
            this.p3 = p3;
            // m1 and m2 are the slopes of the perpendicular bisectors of edges p1p2 and p2p3, and
            // the centre is where they meet; a horizontal edge gives an infinite slope, meaning a
            // vertical bisector.
            double m1 = -(p2.x - p1.x) / (p2.y - p1.y);
            double m2 = -(p3.x - p2.x) / (p3.y - p2.y);
            // Equal slopes mean the three points are collinear, so no circumcircle exists.
            if ((Double.isInfinite(m1) && Double.isInfinite(m2)) || (m1 == m2)) {
                throw new IllegalArgumentException("Invalid triangle");
            }
            // Edge p1p2 is horizontal, so cX is its midpoint x; for p1 (0, 0), p2 (2, 0), p3 (0,
            // 2), cX is 1, m2 is 1, cY is 1 and cR2 is 2.
            if (Double.isInfinite(m1)) {
                double mx2 = (p2.x + p3.x) / 2;
                double my2 = (p2.y + p3.y) / 2;
                cX = (p2.x + p1.x) * 0.5;
                cY = m2 * (cX - mx2) + my2;
                cR2 = (p3.x - cX) * (p3.x - cX) + (p3.y - cY) * (p3.y - cY);
                return;
            }
            // Mirror case with edge p2p3 horizontal.
            if (Double.isInfinite(m2)) {
                double mx1 = (p1.x + p2.x) / 2;
                double my1 = (p1.y + p2.y) / 2;
                cX = (p3.x + p2.x) * 0.5;
                cY = m1 * (cX - mx1) + my1;
                cR2 = (p3.x - cX) * (p3.x - cX) + (p3.y - cY) * (p3.y - cY);
                return;
            }
            double mx1 = (p1.x + p2.x) / 2;
            double mx2 = (p2.x + p3.x) / 2;
            double my1 = (p1.y + p2.y) / 2;
            double my2 = (p2.y + p3.y) / 2;
            // Intersection of the two bisector lines y = m (x - mx) + my.
            cX = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
            cY = m1 * (cX - mx1) + my1;
            cR2 = (p3.x - cX) * (p3.x - cX) + (p3.y - cY) * (p3.y - cY);
        }

        protected boolean contains(double x, double y) {
            // Quick reject: a point outside the circumcircle is outside the triangle.
            if (((x - cX) * (x - cX) + (y - cY) * (y - cY)) > cR2) {
                return (false);
            }
            // Each value gives the side of an edge the query lies on; equal nonzero signs mean
            // strictly inside for either winding, and a zero means the point is on that edge's
            // line.
            int v1 = orientation(x, y, p1.x, p1.y, p2.x, p2.y);
            int v2 = orientation(x, y, p2.x, p2.y, p3.x, p3.y);
            int v3 = orientation(x, y, p3.x, p3.y, p1.x, p1.y);
            if (v1 == v2 && v2 == v3) {
                return (true);
            }
            // One zero with the other two agreeing puts the point on an edge.
            if (v1 == 0 && v2 == v3) {
                return (true);
            }
            if (v2 == 0 && v1 == v3) {
                return (true);
            }
            if (v3 == 0 && v1 == v2) {
                return (true);
            }
            // Two zeros put the point on a vertex.
            if (v1 == 0 && v2 == 0) {
                return (true);
            }
            if (v1 == 0 && v3 == 0) {
                return (true);
            }
            if (v2 == 0 && v3 == 0) {
                return (true);
            }
            return (false);
        }

        private static int orientation(double x, double y, double lp1x, double lp1y, double lp2x, double lp2y) {
            // Cross product of the edge vector and the vector to (x, y); a positive value, meaning
            // left of the directed edge, maps to -1.
            double orin = (lp2x - lp1x) * (y - lp1y) - (x - lp1x) * (lp2y - lp1y);
            if (orin > 0) {
                return (-1);
            }
            if (orin < 0) {
                return (1);
            }
            return (0);
        }

        double interpolate(double x, double y) {
            // Twice the signed area; a, b and c flip sign with it, so the result does not depend
            // on winding.
            double area = (p1.x * (p2.y - p3.y) + p2.x * (p3.y - p1.y) + p3.x * (p1.y - p2.y));
            double fl1 = p1.z;
            double fl2 = p2.z;
            double fl3 = p3.z;
            double a = p1.y * (fl2 - fl3) + p2.y * (fl3 - fl1) + p3.y * (fl1 - fl2);
            double b = fl1 * (p2.x - p3.x) + fl2 * (p3.x - p1.x) + fl3 * (p1.x - p2.x);
            double c = -p1.x * (p2.y * p3.z - p3.y * p2.z) - p2.x * (p3.y * p1.z - p1.y * p3.z) - p3.x * (p1.y * p2.z - p2.y * p1.z);
            // Evaluates the plane through the three (x, y, z) corners; for (0,0,0), (1,0,1),
            // (0,1,2), area is 1, a is -1, b is -2 and c is 0, giving x + 2y, which is 1 at (1,
            // 0).
            double interpolant = -(a * x + b * y + c) / area;
            return interpolant;
        }

        boolean circumcircleContains(Point v) {
            double dx = v.x - cX;
            double dy = v.y - cY;
            return dx * dx + dy * dy <= cR2;
        }

        /**
         * True when the two triangles share at least two corner objects, that is, an edge; each
         * branch fixes which corner of the other matches p1 and checks the remaining two.
         */
        public boolean hasCommonEdge(Triangle triangle) {
            if (p1 == triangle.p1) {
                return (p2 == triangle.p2 || p2 == triangle.p3 || p3 == triangle.p3 || p3 == triangle.p2);
            } else if (p1 == triangle.p2) {
                return (p2 == triangle.p1 || p2 == triangle.p3 || p3 == triangle.p3 || p3 == triangle.p1);
            } else if (p1 == triangle.p3) {
                return (p2 == triangle.p1 || p2 == triangle.p2 || p3 == triangle.p2 || p3 == triangle.p1);
            } else {
                return (p2 == triangle.p1 && p3 == triangle.p2 || p2 == triangle.p2 && p3 == triangle.p3 || p2 == triangle.p3 && p3 == triangle.p1 || p2 == triangle.p2 && p3 == triangle.p1 || p2 == triangle.p3 && p3 == triangle.p2 || p2 == triangle.p1 && p3 == triangle.p3);
            }
        }

        /**
         * Corners use Point.toString, which prints only x and y.
         */
        public String toString() {
            return "<" + p1 + ", " + p2 + ", " + p3 + ">";
        }

    }


}
