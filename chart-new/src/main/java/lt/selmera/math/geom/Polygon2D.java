package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.geom.GeneralPath;
import lt.selmera.chart.util.DoubleComparator;

/**
 * Keeps points in parallel double arrays that may be longer than size(), plus a float GeneralPath
 * grown point by point. Containment, intersection and bounds are answered by the path, so an empty
 * polygon contains and intersects nothing.
 */
public class Polygon2D implements Primitive2D {
    private static final long serialVersionUID = -4436454439165142754L;

    /**
     * The path built from the points of this <code>Polygon2D</code>.
     */
    protected GeneralPath path = null;

    /**
     * The array of X coordinates.
     * The number of elements in this array might be more than the number
     * of X coordinates in this <code>Polygon2D</code>. The value of
     * {@link #filledPointCount filledPointCount} is equal to the number of
     * valid points in this <code>Polygon2D</code>.
     * This value can be NULL.
     */
    protected double xpoints[] = null;

    /**
     * The array of Y coordinates.
     * The number of elements in this array might be more than the number
     * of Y coordinates in this <code>Polygon2D</code>. The extra elements
     * allow new points to be added to this <code>Polygon2D</code>
     * without re-creating this array. The value of {@link #filledPointCount filledPointCount}
     * is equal to the number of valid points in this <code>Polygon2D</code>.
     */
    protected double ypoints[] = null;

    /** Actual point count */
    protected int filledPointCount = 0;

    /**
     * Whether the polygon has been closed
     */
    protected boolean isClosed = false;

    /** Cached instance of calculated bounds */
    private Rectangle2D tempBounds;

    /**
     * Allocates an empty polygon, with default initial capacity of 10 coordinates
     */
    public Polygon2D() {
        this(10);
    }

    /**
     * Allocates an empty polygon, with parameter initial capacity of coordinates
     */
    public Polygon2D(int capacity) {
        xpoints = new double[capacity];
        ypoints = new double[capacity];
    }

    /**
     * Creates instance from array of coordinates.
     *
     * @param xs     - array of x coordinates.
     * @param ys     - array of y coordinates.
     * @param length the length of coordinates in the arrays.
     */
    public Polygon2D(double[] xs, double[] ys, int length) {
        // Capacity equals length, so the arrays never grow here; length must not exceed either
        // array.
        this(length);
        for (int i = 0; i < length; i++) {
            addPoint(xs[i], ys[i]);
        }
    }

    /**
     * Creates instance from array of coordinates.
     *
     * @param xs     - array of x coordinates.
     * @param ys     - array of y coordinates.
     * @param length the length of coordinates in the arrays.
     */
    public Polygon2D(List<Double> xs, List<Double> ys, int length) {
        this(length);
        for (int i = 0; i < length; i++) {
            // Resolves to the Double overload, so null entries are skipped and size() can end up
            // below length.
            addPoint(xs.get(i), ys.get(i));
        }
    }

    /**
     * Creates instance from array of coordinates.
     *
     * @param points - points to copy
     * @param length the length of coordinates in the arrays.
     */
    public Polygon2D(Point2D[] points, int length) {
        this(length);
        for (int i = 0; i < length; i++) {
            addPoint(points[i]);
        }
    }

    /**
     * Creates instance from array of coordinates.
     *
     * @param points - points to copy
     */
    public Polygon2D(List<Point2D> points) {
        this(points.size());
        for (Point2D point : points) {
            addPoint(point);
        }
    }

    /**
     * Creates polygon from given polygon
     */
    public Polygon2D(Polygon2D polygon) {
        // The source arrays are read through addPoint, so the copy gets its own arrays and only
        // the first filledPointCount values.
        this(polygon.xpoints, polygon.ypoints, polygon.filledPointCount);
        isClosed = polygon.isClosed;
        if (polygon.path != null) {
            // Replaces the open path rebuilt by addPoint with a copy of the source path, keeping
            // any closePath it holds.
            path = (GeneralPath) polygon.path.clone();
        }
    }

    /**
     * Appends the specified coordinates to this
     * <code>Polygon2D</code>.
     *
     * @param x the specified X coordinate
     * @param y the specified Y coordinate
     */
    public void addPoint(int x, int y) {
        if (path == null) {
            // The first point opens the path with moveTo; every later point extends it with
            // lineTo.
            path = new GeneralPath(0, filledPointCount + 1);
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
        addPointToList(x, y);
    }

    /**
     * Appends the point if both coordinates are non-null.
     */
    public void addPoint(Double x, Double y) {
        if (x != null && y != null) {
            addPoint(x.doubleValue(), y.doubleValue());
        }
    }

    /**
     * Appends the specified coordinates to this <code>Polygon2D</code>.
     *
     * @param x x coordinate of point
     * @param y y coordinate of point
     */
    public void addPoint(double x, double y) {
        if (path == null) {
            path = new GeneralPath(0, filledPointCount + 1);
            // The path holds float coordinates while the arrays keep doubles, so contains,
            // intersects and bounds see the rounded values.
            path.moveTo((float) x, (float) y);
        } else {
            path.lineTo((float) x, (float) y);
        }
        addPointToList(x, y);
    }

    /**
     * Appends the specified coordinates to this <code>Polygon2D</code>.
     *
     * @param x x coordinate of point
     * @param y y coordinate of point
     */
    protected void addPointToList(double x, double y) {
        // Grows by doubling, starting from 4 when there is no storage. For example 10 slots become
        // 20, and a zero-capacity polygon gets 4.
        if (xpoints == null || xpoints.length <= filledPointCount) {
            int oldLength = xpoints != null ? xpoints.length : 0;
            int tmplength = (oldLength == 0) ? 4 : oldLength * 2;

            double[] rx = new double[tmplength];
            double[] ry = new double[tmplength];
            for (int i = 0; i < oldLength; i++) {
                rx[i] = xpoints[i];
                ry[i] = ypoints[i];
            }
            xpoints = rx;
            ypoints = ry;
        }
        xpoints[filledPointCount] = x;
        ypoints[filledPointCount] = y;
        filledPointCount++;
    }

    /**
     * Appends the specified coordinates to this <code>Polygon2D</code>.
     *
     * @param xs x coordinate list of points
     * @param ys y coordinate list of points
     */
    public void addPoints(List<Double> xs, List<Double> ys) {
        int length = Math.min(xs.size(), ys.size());
        for (int i = 0; i < length; i++) {
            addPoint(xs.get(i), ys.get(i));
        }
    }

    /**
     * Adds all points from another polygon
     */
    public void addPoints(Polygon2D polygon2D) {
        for (int i = 0, l = polygon2D.filledPointCount; i < l; i++) {
            addPoint(polygon2D.xpoints[i], polygon2D.ypoints[i]);
        }
    }

    /**
     * Appends the specified point to this <code>Polygon2D</code>.
     *
     * @param point point to add
     */
    public void addPoint(Point2D point) {
        addPoint(point.x, point.y);
    }

    /**
     * Closes the polygon
     */
    public void close() {
        // On an empty polygon only the flag is set, since there is no path to close.
        isClosed = true;

        if (path != null) {
            path.closePath();
        }
    }

    //==============================================================================
    //                     GETTERS/SETTERS
    //==============================================================================

    public GeneralPath getPath() {
        return path;
    }

    /**
     * Returns the backing array, not a copy. Only the first size() entries are points, and writing
     * into it does not change the path.
     */
    public double[] getXpoints() {
        return xpoints;
    }

    public double[] getYpoints() {
        return ypoints;
    }

    public int size() {
        return filledPointCount;
    }

    public Point2D getPoint(int index) {
        // The index is checked only against the array length, so callers must keep it below
        // size().
        return new Point2D(xpoints[index], ypoints[index]);
    }

    /**
     * Extracts using existing point instances instead of creating new one.
     */
    public Point2D getPoint(int index, Point2D reusultPoint) {
        reusultPoint.x = xpoints[index];
        reusultPoint.y = ypoints[index];
        return reusultPoint;
    }

    public boolean isInList(Point2D point) {
        for (int i = 0, l = filledPointCount; i < l; i++) {
            // Linear scan; both coordinates are compared through DoubleComparator rather than ==.
            if (DoubleComparator.equals(point.x, xpoints[i])
                    && DoubleComparator.equals(point.y, ypoints[i])) {
                return true;
            }
        }
        return false;
    }

    public List<Point2D> get2DPoints() {
        List<Point2D> result = new ArrayList<Point2D>();
        for (int i = 0, l = filledPointCount; i < l; i++) {
            result.add(new Point2D(xpoints[i], ypoints[i]));
        }

        // If it is closed, add first point as last too.
        if (isClosed && filledPointCount > 0) {
            // A non-empty closed polygon therefore returns size() + 1 points.
            result.add(new Point2D(xpoints[0], ypoints[0]));
        }

        return result;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public String toString() {
        Point2D tmpPoint = new Point2D();
        StringBuffer sb = new StringBuffer("Polygon{");
        for (int i = 0; i < size(); i++) {
            sb.append(getPoint(i, tmpPoint)).append(' ');
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Resets polygon to initial empty state
     */
    public void clear() {
        // The arrays are kept, so later points reuse their capacity. Dropping the path makes the
        // next point start a new one with moveTo.
        filledPointCount = 0;
        isClosed = false;
        path = null;
    }

    public boolean contains(double x, double y) {
        // Goes through getPath() so a subclass that builds its path lazily is honoured.
        GeneralPath path = getPath();
        if (path != null) {
            return path.contains(x, y);
        }
        return false;
    }

    public boolean contains(Point2D point) {
        return contains(point.x, point.y);
    }

    public boolean contains(Rectangle2D rectangle) {
        GeneralPath path = getPath();
        if (path != null) {
            return path.contains(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        }
        return false;
    }


    public boolean intersects(Rectangle2D rectangle) {
        GeneralPath path = getPath();
        if (path != null) {
            return path.intersects(rectangle.x, rectangle.y, rectangle.width, rectangle
                    .height);
        }
        return false;
    }


    public Rectangle2D getBounds2D() {
        // Returns the same cached instance on every call, so the next call overwrites what an
        // earlier caller holds. With no path it is the zero rectangle at the origin.
        if (tempBounds == null) {
            tempBounds = new Rectangle2D();
        }
        GeneralPath path = getPath();
        if (path != null) {
            lt.selmera.chart.android.stubs.java.awt.geom.Rectangle2D bounds = path.getBounds2D();
            tempBounds.setFrame(bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight());
        } else {
            tempBounds.setFrame(0, 0, 0, 0);
        }
        return tempBounds;
    }

}
