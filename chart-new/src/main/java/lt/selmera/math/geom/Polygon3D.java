package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.geom.GeneralPath;

/**
 * Adds a Z array kept in step with X and Y. The path is built lazily from X and Y only, in a
 * zigzag order, and every added point discards it.
 */
public class Polygon3D extends Polygon2D implements Primitive3D {
    private static final long serialVersionUID = 232770437581256799L;

    public Polygon3D() {
        this(10);
    }

    /** The array of Z coordinates */
    protected double zpoints[] = null;

    /**
     * Additional colors for points, null by default
     */
    public int[] colors = null;

    /**
     * -1 until setSelectionId is called.
     */
    private int selectionId = -1;

    /**
     * Allocates an empty polygon, with parameter initial capacity of coordinates
     */
    public Polygon3D(int capacity) {
        super(capacity);
        // All three arrays start at the same length and only grow together, which is why the
        // two-argument addPointToList does nothing.
        zpoints = new double[capacity];
    }

    /**
     * Creates instance from array of coordinates.
     *
     * @param xs     - array of x coordinates.
     * @param ys     - array of y coordinates.
     * @param zs     - array of z coordinates.
     * @param length the length of coordinates in the arrays.
     */
    public Polygon3D(double[] xs, double[] ys, double[] zs, int length) {
        this(length);
        for (int i = 0; i < length; i++) {
            addPoint(xs[i], ys[i], zs[i]);
        }
    }

    /**
     * Creates instance from array of coordinates.
     *
     * @param xs     - array of x coordinates.
     * @param ys     - array of y coordinates.
     * @param zs     - array of z coordinates.
     * @param length the length of coordinates in the arrays.
     */
    public Polygon3D(List<Double> xs, List<Double> ys, List<Double> zs, int length) {
        this(length);
        for (int i = 0; i < length; i++) {
            // Resolves to the Double overload, so a point with any null coordinate is skipped.
            addPoint(xs.get(i), ys.get(i), zs.get(i));
        }
    }

    /**
     * Creates polygon from given polygon
     */
    public Polygon3D(Polygon3D polygon) {
        this(polygon.xpoints, polygon.ypoints, polygon.zpoints, polygon.filledPointCount);
        isClosed = polygon.isClosed;
        if (polygon.path != null) {
            // Copies the source's cached path if it has one; otherwise getPath builds it on first
            // use.
            path = (GeneralPath) polygon.path.clone();
        }
    }

    /**
     * Walks even indices forward, then odd indices backward, and always closes. With 5 points: 0,
     * 2, 4, then length drops to 4 and the walk continues 3, 1. With 6 points: 0, 2, 4, 5, 3, 1.
     */
    private void calculatePath() {
        path = new GeneralPath();

        // Create dynamic path for 3D polygon.
        int length = filledPointCount;

        path.moveTo((float) xpoints[0], (float) ypoints[0]);
        for (int i = 2; i < length; i += 2) {
            path.lineTo((float) xpoints[i], (float) ypoints[i]);
        }

        if (length % 2 == 1) {
            length--;
        }

        for (int i = length - 1; i > 0; i -= 2) {
            path.lineTo((float) xpoints[i], (float) ypoints[i]);
        }
        path.closePath();
    }

    @Override
    public GeneralPath getPath() {
        // Null after construction and after every added point, so the path always reflects the
        // current points.
        if (path == null) {
            calculatePath();
        }
        return path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPoint(Double x, Double y) {
        if (x != null && y != null) {
            addPoint(x, y, Double.valueOf(0.0));
        }
    }

    /**
     * @see Polygon2D#addPoint(double, double)
     */
    @Override
    public void addPoint(double x, double y) {
        // Z defaults to 0. Because of this override, the inherited addPoint(Point2D) and
        // addPoints(Polygon2D) also store into all three arrays.
        addPoint(x, y, 0d);
    }

    /**
     * Appends the point if all coordinates are non-null.
     */
    public void addPoint(Double x, Double y, Double z) {
        if (x != null && y != null && z != null) {
            addPoint(x.doubleValue(), y.doubleValue(), z.doubleValue());
        }
    }

    /**
     * Appends the specified coordinates to this <code>Polygon</code>.
     *
     * @param x x coordinate of point
     * @param y y coordinate of point
     * @param z z coordinate of point
     */
    public void addPoint(double x, double y, double z) {
        addPointToList(x, y, z);
    }

    /**
     * Ignored; points are stored through the variant with a Z coordinate.
     *
     * @param x x coordinate of point
     * @param y y coordinate of point
     */
    @Override
    @Deprecated
    protected void addPointToList(double x, double y) {
    }

    /**
     * Appends the specified coordinates to this <code>Polygon</code>.
     *
     * @param x x coordinate of point
     * @param y y coordinate of point
     * @param z z coordinate of point
     */
    protected void addPointToList(double x, double y, double z) {
        if (xpoints == null || xpoints.length <= filledPointCount) {
            int oldLength = xpoints != null ? xpoints.length : 0;
            int tmplength = (oldLength == 0) ? 4 : oldLength * 2;

            double[] rx = new double[tmplength];
            double[] ry = new double[tmplength];
            double[] rz = new double[tmplength];
            for (int i = 0; i < oldLength; i++) {
                rx[i] = xpoints[i];
                ry[i] = ypoints[i];
                rz[i] = zpoints[i];
            }
            xpoints = rx;
            ypoints = ry;
            zpoints = rz;
        }
        xpoints[filledPointCount] = x;
        ypoints[filledPointCount] = y;
        zpoints[filledPointCount] = z;
        filledPointCount++;
        // Invalidates the lazily built path.
        path = null;
    }


    /**
     * Appends the specified point to this <code>Polygon</code>.
     *
     * @param point to add.
     */
    public void addPoint(Point3D point) {
        addPoint(point.x, point.y, point.z);
    }

    /**
     * Appends the specified coordinates to this <code>Polygon2D</code>.
     *
     * @param xs x coordinate list of points
     * @param ys y coordinate list of points
     * @param zs z coordinate list of points
     */
    public void addPoints(List<Double> xs, List<Double> ys, List<Double> zs) {
        // Only xs and ys bound the count, so zs must hold at least that many elements; a point
        // with a null coordinate is skipped.
        int length = Math.min(xs.size(), ys.size());
        for (int i = 0; i < length; i++) {
            addPoint(xs.get(i), ys.get(i), zs.get(i));
        }
    }

    /**
     * Adds all points from another polygon
     */
    public void addPoints(Polygon3D polygon2D) {
        for (int i = 0, l = polygon2D.filledPointCount; i < l; i++) {
            addPoint(polygon2D.xpoints[i], polygon2D.ypoints[i], polygon2D.zpoints[i]);
        }
    }

    @Override
    public void close() {
        // No closePath here because calculatePath always closes the path; the flag still makes
        // get2DPoints repeat the first point.
        isClosed = true;
    }

    public List<Point3D> get3DPoints() {
        List<Point3D> result = new ArrayList<Point3D>();
        for (int i = 0, l = size(); i < l; i++) {
            result.add(new Point3D(xpoints[i], ypoints[i], zpoints[i]));
        }
        return result;
    }


    public double[] get3DPointsArray() {
        // Point i lands at index 3 * i; two points give six values x0, y0, z0, x1, y1, z1.
        double[] result = new double[3 * size()];
        for (int i = 0, l = size(), index = 0; i < l; i++, index += 3) {
            result[index + 0] = xpoints[i];
            result[index + 1] = ypoints[i];
            result[index + 2] = zpoints[i];
        }
        return result;
    }

    /** Returns 2D copy of this polygon */
    public Polygon2D get2Dcopy() {
        // Z is dropped, and the copy joins the points in stored order, not the zigzag order used
        // by getPath.
        return new Polygon2D(xpoints, ypoints, filledPointCount);
    }

    /**
     * Converts to 2D polygon.
     *
     * @param offsetX - x axe offset for converted polygon points.
     * @param offsetY - y axe offset for converted polygon points.
     */
    public Polygon2D transformTo2D(double offsetX, double offsetY) {

        // Uses the same order as calculatePath, shifted by the offsets; with 4 points the result
        // visits 0, 2, 3, 1 and is closed.
        Polygon2D result = new Polygon2D();
        // Even-indexed points first, then odd-indexed points in reverse order.
        int size = size();
        for (int i = 0; i < size; i += 2) {
            result.addPoint(xpoints[i] + offsetX, ypoints[i] + offsetY);
        }

        if (size % 2 != 0) {
            size = size - 1;
        }

        // Add odd elements in reverse order.
        for (int i = size - 1; i > 0; i -= 2) {
            result.addPoint(xpoints[i] + offsetX, ypoints[i] + offsetY);
        }
        result.close();
        return result;
    }

    /**
     * Converts to 2D triangles.
     *
     * @param offsetX - x axe offset for converted polygon points.
     * @param offsetY - y axe offset for converted polygon points.
     */
    public List<Polygon2D> transformTo2DTriangles(double offsetX, double offsetY) {
        List<Polygon2D> result = new ArrayList<Polygon2D>();
        transformTo2DTriangles(offsetX, offsetY, result);
        return result;
    }

    /**
     * Converts to 2D triangles.
     *
     * @param offsetX - x axe offset for converted polygon points.
     * @param offsetY - y axe offset for converted polygon points.
     */
    public List<Polygon2D> transformTo2DTriangles(double offsetX, double offsetY, List<Polygon2D> result) {

        // The supplied list is cleared first, so it can be reused across calls; it is also
        // returned.
        result.clear();
        int size = size();

        // Up to three points become a single closed polygon, which may hold fewer than three
        // points or none.
        if (size <= 3) {
            Polygon2D p = new Polygon2D();
            for (int i = 0; i < size; i++) {
                p.addPoint(xpoints[i] + offsetX, ypoints[i] + offsetY);
            }
            p.close();
            result.add(p);

        } else {

            // One triangle per point, wrapping past the end: with 4 points the triangles are
            // (0,1,2), (1,2,3), (2,3,0) and (3,0,1).
            for (int i = 0; i < size; i++) {
                Polygon2D p = new Polygon2D();
                p.addPoint(xpoints[i] + offsetX, ypoints[i] + offsetY);
                if (i + 2 < size) {
                    p.addPoint(xpoints[i + 1] + offsetX, ypoints[i + 1] + offsetY);
                    p.addPoint(xpoints[i + 2] + offsetX, ypoints[i + 2] + offsetY);
                } else if (i + 1 < size) {
                    p.addPoint(xpoints[i + 1] + offsetX, ypoints[i + 1] + offsetY);
                    p.addPoint(xpoints[0] + offsetX, ypoints[0] + offsetY);
                } else {
                    p.addPoint(xpoints[0] + offsetX, ypoints[0] + offsetY);
                    p.addPoint(xpoints[1] + offsetX, ypoints[1] + offsetY);
                }
                p.close();
                result.add(p);
            }
        }
        return result;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Polygon{");
        for (int i = 0, l = size(); i < l; i++) {
            sb.append('(').append(xpoints[i]).append(", ").append(ypoints[i]).append(", ").append(zpoints[i])
                    .append(") ");
        }
        sb.append('}');
        return sb.toString();
    }

    public double[] getZpoints() {
        return zpoints;
    }

    @Override
    public Point3D getPoint(int index) {
        return new Point3D(xpoints[index], ypoints[index], zpoints[index]);
    }

    /**
     * Sets id for selection purposes.
     * 
     */
    public void setSelectionId(int selectionId) {
        this.selectionId = selectionId;
    }

    /** 
     * @return Id for selection.
     */
    public int getSelectionId() {
        return selectionId;
    }
}
