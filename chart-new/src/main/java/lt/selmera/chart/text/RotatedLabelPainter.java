package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Superclass for painters that draw a rotated label
 */
public abstract class RotatedLabelPainter extends TextPainter {

    private static final long serialVersionUID = 2074433691680547389L;



    /**
     * Sets the value for the angle which the RotatedLabel should be drawn with
     * @param angle - an angle in radians
     */
    public abstract void setRotationAngle(double angle);



    /**
     * Returns the angle which was set for rendering the RotatedLabel
     * @return an angle in radians
     */
    public abstract double getRotationAngle();



    /**
     * Sets the point around which the rotation of the label will occur
     * @param point - the point around which the rotation will occur
     */
    public abstract void setRotationPoint(Point2D point);



    /**
     * Returns the point around which the label is rotated. This may be null when none has been set
     * or computed yet.
     */
    public abstract Point2D getRotationPoint();



    /**
     * Returns the bounds of the RotatedLabel as it will be rendered,
     * measured with the given font metrics.
     * @return the bounds of the RotatedLabel
     */
    public abstract Rectangle2D getPreferredBounds(FontMetrics g);



    /**
     * Sets the relative position of the label.<br>
     * What the position value means, how it is handled by the
     * implementing class is up to the developer
     * @param relativeLabelPosition
     */
    public abstract void setRelativePosition(float relativeLabelPosition);



    /**
     * Gets the currently set value which will be used in positioning the label
     * relatively.
     */
    public abstract float getRelativePosition();



    /**
     * Returns the outline of the rotated label, measured with the given font metrics.
     */
    public abstract Area getFullArea(FontMetrics fontMetrics);



    /**
     * Returns the bounding rectangle of the full area. A non-null bounds is filled in and
     * returned; otherwise a new rectangle is returned.
     */
    public abstract Rectangle2D getFullAreaBounds(FontMetrics fontMetrics, Rectangle2D bounds);



    /**
     * Returns the unrotated size of the label text, measured with the given font metrics.
     */
    protected abstract Dimension getFullSize(FontMetrics fontMetrics);
}
