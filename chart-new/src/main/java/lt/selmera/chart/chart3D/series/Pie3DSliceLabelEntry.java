package lt.selmera.chart.chart3D.series;

import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.chart2D.series.PieSliceLabelEntry;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;

/**
 * 3D pie slice label.
 */
public class Pie3DSliceLabelEntry extends PieSliceLabelEntry {

    /**
     * Default Serial Version UID.
     */
    private static final long serialVersionUID = -3785762631992691139L;

    //-----------------------------------------------------

    /**
     * The height.
     */
    protected double height;

    /**
     * The center of the slice label.
     */
    private Point3D center;

    /**
     * The line.
     */
    private Polygon3D line;

    /**
     * The z position.
     */
    private double zPosition;

    /**
     * The 2D shape of slice.
     */
    private List<Primitive> sliceShapes2D;

    //-----------------------------------------------------

    /**
     * Creates a label entry with the given 2D slice shapes.
     */
    public Pie3DSliceLabelEntry(final String text, final double value, final double startAngle, final double sweepAngle, final double majorAxis,
                                final double minorAxis, final Point3D pt3, final FontMetrics fmetrics, final double margin, final double height, List<Primitive> sliceShapes2D) {
        // Passes no image, so a label built this way starts without one.
        this.refreshSliceLabelEntry(text, value, startAngle, sweepAngle, majorAxis, minorAxis, pt3, fmetrics, margin, height, sliceShapes2D, null);
    }

    //-----------------------------------------------------

    /**
     * Creates a label entry without 2D slice shapes.
     */
    public Pie3DSliceLabelEntry(String text, double value, double startAngle, double sweepAngle, double majorAxis, double minorAxis, Point3D pt3, FontMetrics fmetrics,
                                double margin, double height) {
        // Without slice shapes, getSliceShapes2D returns null until a refresh supplies a list.
        this(text, value, startAngle, sweepAngle, majorAxis, minorAxis, pt3, fmetrics, margin, height, null);
    }

    /**
     * default constructor
     */
    public Pie3DSliceLabelEntry() {
    }

    /**
     * 
     * @param text the text
     * @param value the value
     * @param startAngle the start angle
     * @param sweepAngle the sweep angle
     * @param majorAxis the major axis
     * @param minorAxis the minor axis
     * @param pt3 the 3D location
     * @param fmetrics the metrics
     * @param margin the margin
     * @param height the height
     * @param sliceShapes2D the optional shape
     * @param image the image
     */
    public void refreshSliceLabelEntry(final String text, final double value, final double startAngle, final double sweepAngle, final double majorAxis,
                                       final double minorAxis, final Point3D pt3, final FontMetrics fmetrics, final double margin, final double height, List<Primitive> sliceShapes2D,
                                       Image image) {

        // Fills the fields shared with the 2D label through the shorter overload first, then
        // stores the 3D-only values below.
        this.refreshSliceLabelEntry(text, value, startAngle, sweepAngle, majorAxis, minorAxis, pt3, fmetrics, margin, image);

        this.height = height;
        // Stores the caller's point by reference, so later changes to pt3 show up in getCenter.
        this.center = pt3;
        // May be null; callers of getSliceShapes2D must allow for that.
        this.sliceShapes2D = sliceShapes2D;
    }

    //-----------------------------------------------------
    //  get/set methods
    //-----------------------------------------------------

    /**
     * get center
     * <p>
     * {@inheritDoc}
     *
     * @see lt.selmera.chart.chart2D.series.PieSliceLabelEntry#getCenter()
     */
    @Override
    public Point3D getCenter() {
        // Returns the 3D point kept here; it stays null after the default constructor until a
        // refresh runs.
        return center;
    }

    /**
     * get line
     *
     * @return the line.
     */
    public Polygon3D getLine() {
        // Null until setLine is called; refresh never sets it.
        return line;
    }

    /**
     * set line
     *
     * @param line The line to set.
     */
    public void setLine(Polygon3D line) {
        this.line = line;
    }

    /**
     * get height
     *
     * @return the height.
     */
    public double getHeight() {
        return height;
    }

    /**
     * set height
     *
     * @param height The height to set.
     */
    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Starts at 0 and is changed only by setZPosition, not by a refresh.
     */
    public double getZPosition() {
        return zPosition;
    }

    public void setZPosition(double zPosition) {
        this.zPosition = zPosition;
    }

    public List<Primitive> getSliceShapes2D() {
        return sliceShapes2D;
    }

    @Override
    public Dimension getFullSize() {
        // Sizes one line of text only, with no margin or image: text 40 wide in a font 12 high
        // gives 40 x 12.
        return new Dimension(fmetrics.stringWidth(getText()), fmetrics.getHeight());
    }
}
