/*
 * Declares a contract for estimating a value at a 2D position, plus two helpers: an immutable
 * point with x, y and z, and a growable list of such points.
 */
package lt.selmera.math;

import java.io.Serializable;

public interface Interpolator2D {
    double interpolateAt(double x, double y);

    class PointSet {
        private int nPoints;
        private Point[] points;

        /**
         * Keeps the given array itself, not a copy, until addPoint has to grow it.
         */
        public PointSet(Point[] points) {
            this.points = points;
            nPoints = this.points.length;
        }

        public PointSet() {
            points = new Point[0];
            nPoints = 0;
        }

        public void addPoint(Point p) {
            // When full, grows by 50 slots; realloc copies min(newSize, old length) entries and
            // leaves the rest null.
            if (points.length == nPoints)
                points = realloc(points, nPoints + 50);

            points[nPoints++] = p;
        }

        public Point[] getPoints() {
            // Returns a new array trimmed to the nPoints filled slots.
            return realloc(points, nPoints);
        }

        protected static Point[] realloc(Point[] points, int newSize) {
            Point[] p1 = new Point[newSize];
            System.arraycopy(points, 0, p1, 0, Math.min(newSize, points.length));
            return p1;
        }
    }

    class Point implements Serializable {
        private static final long serialVersionUID = 5317822712879184005L;
        public final double x;
        public final double y;
        public final double z;

        public Point(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            // Lists x and y only.
            return "(" + x + ", " + y + ')';
        }
    }
}
