/*
 * An axis-aligned rectangle held in four public double fields, x and y for the corner with the
 * smallest coordinates and width and height for its extent. Most mutators (setFrame, add, grow,
 * translate, setLocation) change the instance in place, and the constructors all funnel into
 * setFrame. Containment, intersection and outcode tests treat a width or height of zero or less as
 * empty, so such a rectangle contains and intersects nothing. Polygon2D reuses one instance as its
 * cached bounds, filling it through setFrame, and getPolygon turns a rectangle back into a closed
 * Polygon2D.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

public class Rectangle2D implements Primitive2D {
    private static final long serialVersionUID = 3539482466637511117L;

    /**
     * Tolerance applied to each of the four fields separately in equals, so rectangles whose
     * coordinates differ by rounding noise still compare equal.
     */
    private static final double EPSILON = 0.00001;

    /** Rectangle coordinates and width and height */
    public double x, y, width, height;

    /**
     * Default constructor
     */
    public Rectangle2D() {
        this(0, 0, 0, 0);
    }

    /**
     * Returns true if width or height is not positive.
     */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    /**
     * Copy constructor
     * @param src - source rectangle
     */
    public Rectangle2D(Rectangle2D src) {
        this(src.x, src.y, src.width, src.height);
    }

    /**
     * Constructor with location and zero width and height.
     */
    public Rectangle2D(double x, double y) {
        this(x, y, 0, 0);
    }

    /**
     * Constructor from located bounds
     */
    public Rectangle2D(double x, double y, double width, double height) {
        setFrame(x, y, width, height);
    }

    /**
     * Creates rectangle from startPoint and endPoint, not nessessary endPoint.x > startPoint.x
     */
    public Rectangle2D(Point2D startPoint, Point2D endPoint) {
        setFrame(startPoint, endPoint);
    }

    //==============================================================================
    //                     GETTERS/SETTERS
    //==============================================================================
    public void setSize(double width, double height) {
        // Only the extent changes; x and y stay put, so the rectangle grows or shrinks away from
        // its minimum corner.
        this.height = height;
        this.width = width;
    }

    public double getMinX() {
        return x;
    }

    public double getMaxY() {
        return y + height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setFrame(Rectangle2D r) {
        this.x = r.x;
        this.y = r.y;
        this.width = r.width;
        this.height = r.height;
    }

    /**
     * Sets rectangle from startPoint to endPoint, do not need endPoint must necessary be greater startPoint.
     */
    public void setFrame(Point2D startPoint, Point2D endPoint) {
        // Orders each pair of coordinates so width and height never come out negative, e.g. start
        // (5, 1) and end (2, 4) give x = 2, width = 3, y = 1, height = 3.
        if (startPoint.x > endPoint.x) {
            x = endPoint.x;
            width = startPoint.x - endPoint.x;
        } else {
            x = startPoint.x;
            width = endPoint.x - startPoint.x;
        }

        if (startPoint.y > endPoint.y) {
            y = endPoint.y;
            height = startPoint.y - endPoint.y;
        } else {
            y = startPoint.y;
            height = endPoint.y - startPoint.y;
        }
    }

    /**
     * Extends border to include some point.
     */
    public void add(double x, double y) {
        // Takes the union of the current extent and the point. For (0, 0, 2, 2) and point (5, -1):
        // x0 = 0, x1 = 5, y0 = -1, y1 = 2, giving (0, -1, 5, 3). An empty default rectangle at the
        // origin still pulls the origin into the result.
        double x0 = Math.min(this.x, x);
        double x1 = Math.max(this.x + this.width, x);
        double y0 = Math.min(this.y, y);
        double y1 = Math.max(this.y + this.height, y);
        setFrame(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * Extends border to include given point.
     */
    public void add(Point2D p) {
        add(p.x, p.y);
    }

    /**
     * Extend rect to given rect.
     */
    public void add(Rectangle2D r) {
        // Same union as for a point, using both corners of r; a rectangle with negative size from
        // intersect would widen the result in the wrong direction.
        double x0 = Math.min(this.x, r.x);
        double x1 = Math.max(this.x + this.width, r.x + r.width);
        double y0 = Math.min(this.y, r.y);
        double y1 = Math.max(this.y + this.height, r.y + r.height);
        setFrame(x0, y0, x1 - x0, y1 - y0);
    }


    /**
     * Sets rectangle to given coordinate.
     */
    public void setFrame(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Increases rectangle size.
     * @param aw - on that number will increase.
     * @param ah - on that number will increase.
     * */
    public void grow(double aw, double ah) {
        // The rectangle keeps its centre: each side moves out by the given amount. Negative
        // arguments shrink it and can drive width or height negative.
        x -= aw;
        y -= ah;
        width += (2 * aw);
        height += (2 * ah);
    }

    /**
     * Moves rectangle by given offset.
     */
    public void translate(double aX, double aY) {
        x += aX;
        y += aY;
    }

    /**
     * Sets rectangle reference point.
     */
    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Sets rectangle reference point.
     */
    public void setLocation(Point2D p) {
        setLocation(p.x, p.y);
    }

    /** Returns 4 points of this rectangle, the last one repeating the first. */
    public List<Point2D> get2DPoints() {
        // Corners are listed from (x, y), then along x, then the far corner, then along y.
        List<Point2D> result = new ArrayList<Point2D>();
        result.add(new Point2D(x, y));
        result.add(new Point2D(x + width, y));
        result.add(new Point2D(x + width, y + height));
        result.add(new Point2D(x, y + height));
        return result;
    }

    /**
     * Creates closed polygon from the corners of current rectangle.
     */
    public Polygon2D getPolygon() {
        // Unlike get2DPoints, the corners go first along y, and the polygon is closed, so its
        // get2DPoints yields five points.
        Polygon2D result = new Polygon2D();
        result.addPoint(x, y);
        result.addPoint(x, y + height);
        result.addPoint(x + width, y + height);
        result.addPoint(x + width, y);
        result.close();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Rectangle2D) {
            Rectangle2D r2d = (Rectangle2D) obj;

            /**
             * X differences.
             */
            double xDiff = Math.abs(x - r2d.x);

            /**
             * Y differences.
             */
            double yDiff = Math.abs(y - r2d.y);

            /**
             * Height differences.
             */
            double hDiff = Math.abs(height - r2d.height);

            /**
             * Width differences.
             */
            double wDiff = Math.abs(width - r2d.width);

            // All four fields must be within EPSILON; e.g. x = 1.0 and x = 1.000005 match, while
            // 1.0 and 1.0001 do not.
            return (xDiff <= EPSILON) && (yDiff <= EPSILON) && (wDiff <= EPSILON) && (hDiff <= EPSILON);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // equals accepts differences up to EPSILON per field, so any hash built from the field
        // values could differ for rectangles that compare equal; a constant keeps them consistent.
        return 0;
    }

    /**
     * When the sources do not overlap, dest gets zero or negative width or height, e.g. (0, 0, 5,
     * 5) and (10, 0, 5, 5) give x = 10, width = -5, which isEmpty then reports as empty.
     */
    public static void intersect(Rectangle2D src1, Rectangle2D src2, Rectangle2D dest) {
        double x1 = Math.max(src1.x, src2.x);
        double y1 = Math.max(src1.y, src2.y);
        double x2 = Math.min(src1.x + src1.width, src2.x + src2.width);
        double y2 = Math.min(src1.y + src1.height, src2.y + src2.height);
        dest.setFrame(x1, y1, x2 - x1, y2 - y1);
    }

    public Rectangle2D createIntersection(Rectangle2D c) {
        Rectangle2D dest = new Rectangle2D();
        intersect(this, c, dest);
        return dest;
    }

    private boolean contains(double x, double y) {
        // Half-open test: the left and top edges are inside, the right and bottom edges are not,
        // so (10, 5) is outside (0, 0, 10, 10) while (0, 5) is inside.
        return x >= this.x && y >= this.y && x < this.x + this.width && y < this.y + this.height;
    }

    private boolean contains(double x, double y, double w, double h) {
        if (w <= 0 || h <= 0) {
          return false;
        }
        if (width <= 0 || height <= 0) {
          return false;
        }
        // Edges are inclusive here, so a rectangle contains an identical copy of itself.
        return x >= this.x && y >= this.y && x + w <= this.x + this.width && y + h <= this.y + this.height;
    }

    /**
     * Bit flags that outcode ORs together to say on which sides of the rectangle a point lies.
     */
    public static final int OUT_LEFT = 0x1;
    public static final int OUT_TOP = 0x2;
    public static final int OUT_RIGHT = 0x4;
    public static final int OUT_BOTTOM = 0x8;

    public int outcode(double pX, double pY) {
        int out = 0;
        // A zero or negative width sets both horizontal flags, so every point counts as outside
        // and any two points share a flag; the same holds for height. A point exactly on an edge
        // gives no flag.
        if (width <= 0) {
            out |= OUT_LEFT | OUT_RIGHT;
        } else if (pX < x) {
            out |= OUT_LEFT;
        } else if (pX > x + width) {
            out |= OUT_RIGHT;
        }
        if (height <= 0) {
            out |= OUT_TOP | OUT_BOTTOM;
        } else if (pY < y) {
            out |= OUT_TOP;
        } else if (pY > y + height) {
            out |= OUT_BOTTOM;
        }
        return out;
    }

    public boolean intersectsLine(double x1, double y1, double x2, double y2) {
        int out1;
        int out2;
        // Clips the segment in the Cohen-Sutherland manner: an inside end point settles it at
        // once, otherwise the start point is moved onto the boundary line it lies beyond until it
        // is inside or both ends fall on the same outer side.
        if ((out2 = outcode(x2, y2)) == 0) {
            return true;
        }
        while ((out1 = outcode(x1, y1)) != 0) {
            // A shared flag means both ends lie beyond the same side, so the segment cannot reach
            // the rectangle.
            if ((out1 & out2) != 0) {
                return false;
            }
            if ((out1 & (OUT_LEFT | OUT_RIGHT)) != 0) {
                double x = this.x;
                if ((out1 & OUT_RIGHT) != 0) {
                    x += width;
                }
                // Reaching this step means out1 and out2 share no flag, so x2 lies on the other
                // side of the boundary from x1 and x2 - x1 is never zero; the same holds for y2 -
                // y1 in the vertical branch.
                y1 = y1 + (x - x1) * (y2 - y1) / (x2 - x1);
                x1 = x;
            } else {
                double y = this.y;
                if ((out1 & OUT_BOTTOM) != 0) {
                    y += height;
                }
                x1 = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                y1 = y;
            }
        }
        return true;
    }

    public boolean contains(Point2D p) {
        return contains(p.x, p.y);
    }

    public boolean contains(Rectangle2D r) {
        return contains(r.x, r.y, r.width, r.height);
    }

    public Rectangle2D getBounds2D() {
        // Returns a fresh instance, so a caller can change it without touching this rectangle.
        return new Rectangle2D(x, y, width, height);
    }

    private boolean intersects(double x, double y, double w, double h) {
        if (w <= 0 || h <= 0) {
          return false;
        }
        if (width <= 0 || height <= 0) {
          return false;
        }
        // Strict comparisons: rectangles that only share an edge, such as (0, 0, 10, 10) and (10,
        // 0, 5, 5), do not intersect.
        return x + w > this.x && y + h > this.y && x < this.x + this.width && y < this.y + this.height;
    }

    public boolean intersects(Rectangle2D r) {
        return intersects(r.x, r.y, r.width, r.height);
    }

}
