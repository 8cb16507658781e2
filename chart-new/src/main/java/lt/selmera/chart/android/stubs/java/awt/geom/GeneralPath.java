/*
 * Extends the Android Path and records drawing calls so hit tests and bounds can be answered. Each
 * mutating call clears cachedArea, and getArea rebuilds it lazily from a region when next needed.
 * contains and intersects rely on that area. Alongside the path, the class tracks the subpath
 * start, the last point, whether any segment was drawn, and whether every segment so far is
 * axis-aligned.
 */
package lt.selmera.chart.android.stubs.java.awt.geom;

import android.graphics.Path;
import android.graphics.RectF;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.android.utils.AndroidGraphicsUtils;
import lt.selmera.math.geom.Point2D;

public class GeneralPath extends Path implements Cloneable {

    public static final int WIND_EVEN_ODD = 1;

    public static final int WIND_NON_ZERO = 0;
    
    /**
     * Start of the current subpath, used by closePath and by the straightness check in moveTo.
     */
    private float startX, startY;
    private float lastX, lastY;
    /**
     * Stays true while each segment moves along only one axis; curves and diagonal segments clear
     * it.
     */
    private boolean isOnlyStraight = true;
    private boolean isWithContent;
    /**
     * A null value means the area must be rebuilt; each method that changes the path resets it
     * first.
     */
    private Area cachedArea;

    public GeneralPath(int rule, int initialSize) {
        this();
    }

    public GeneralPath() {
    }

    @Override
    public void moveTo(float x, float y) {
        cachedArea = null;
        
        // Judges the previous subpath before start is reset: if its closing segment would change
        // both x and y, that segment is diagonal.
        if (this.lastX != this.startX && this.lastY != this.startY) {
            isOnlyStraight = false;
        }

        this.startX = x;
        this.startY = y;
        this.lastX = x;
        this.lastY = y;
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        cachedArea = null;
        
        // Example: a segment from (0,0) to (3,4) changes both coordinates and clears the flag,
        // while (0,0) to (3,0) keeps it.
        if (this.lastX != x && this.lastY != y) {
            isOnlyStraight = false;
        }

        this.lastX = x;
        this.lastY = y;
        isWithContent = true;
        super.lineTo(x, y);
    }

    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        cachedArea = null;
        isOnlyStraight = false;
        isWithContent = true;
        super.cubicTo(x1, y1, x2, y2, x3, y3);
    }

    public void closePath() {
        cachedArea = null;
        
        if (this.lastX != this.startX && this.lastY != this.startY) {
            isOnlyStraight = false;
        }

        this.lastX = this.startX;
        this.lastY = this.startY;
        super.close();
    }

    /**
     * Builds the area once per path state; later calls reuse it until a mutating call clears the
     * cache.
     */
    public Area getArea() {
        if (cachedArea == null)
            cachedArea = new Area(AndroidGraphicsUtils.createRegion(this));
        return cachedArea;
    }
    
    public boolean contains(double x, double y) {
        return getArea().contains(new Point2D(x, y));
    }
    
    public boolean contains(double x, double y, double w, double h) {
        return getArea().contains(new lt.selmera.math.geom.Rectangle2D(x, y, w, h));
    }
    
    public boolean intersects(double x, double y, double w, double h) {
        return getArea().intersects(new lt.selmera.math.geom.Rectangle2D(x, y, w, h));
    }

    /**
     * Until lineTo or curveTo is called there is no drawn segment, so a zero-size rectangle at the
     * last point is returned. Example: bounds left 1, top 2, right 5, bottom 7 give x 1, y 2,
     * width 4, height 5.
     */
    public Rectangle2D getBounds2D() {
        if (isWithContent) {
            RectF bounds = new RectF();
            computeBounds(bounds, false);
            return new Rectangle2D.Double(bounds.left, bounds.top, bounds.right
                    - bounds.left, bounds.bottom - bounds.top);
        } else {
            return new Rectangle2D.Double(lastX, lastY, 0, 0);
        }
    }

    public boolean isOnlyStraight() {
        return isOnlyStraight;
    }

    @Override
    public Object clone() {
        GeneralPath result = new GeneralPath();
        result.set(this);
        result.startX = this.startX;
        result.startY = this.startY;
        result.lastX = this.lastX;
        result.lastY = this.lastY;
        result.isOnlyStraight = this.isOnlyStraight;
        result.isWithContent = this.isWithContent;
        // The copy starts with no cached area and builds its own on first use.
        result.cachedArea = null;
        return result;
    }
    
}
