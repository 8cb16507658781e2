/*
 * Declares a single query, the interpolated value at (x, y), plus two helpers: Point, a sample
 * whose z is the value, and PointSet, a growable buffer for collecting points.
 */
package lt.selmera.math;

import java.io.Serializable;

public interface Interpolator2D {

    double interpolateAt(double x, double y);

    class PointSet {
        private int size;
        private Point[] points;

        /**
         * Keeps the given array itself, not a copy, as the backing store.
         */
        public PointSet(Point[] points) {
            this.points = points;
            this.size = this.points.length;
        }

        public PointSet() {
            this.points = new Point[0];
            this.size = 0;
        }

        public void addPoint(Point point) {
            // Grows by 50 slots at a time when full.
            if (points.length == size) {
                points = realloc(points, size + 50);
            }
            points[size++] = point;
        }

        public Point[] getPoints() {
            // Returns a new array trimmed to size, so later adds do not change it.
            return realloc(points, size);
        }

        protected static Point[] realloc(Point[] pointArray, int newLength) {
            Point[] newPoints = new Point[newLength];
            System.arraycopy(pointArray, 0, newPoints, 0, Math.min(newLength, pointArray.length));
            return newPoints;
        }

    }

    class Point implements Serializable {
        public final double x;
        public final double y;
        public final double z;

        public Point(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public String toString() {
            return "(" + x + ", " + y + ")";
        }

    }

}
