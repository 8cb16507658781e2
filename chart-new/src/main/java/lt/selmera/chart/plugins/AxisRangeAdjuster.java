package lt.selmera.chart.plugins;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.RoundRectangle2D;

/**
 * Chart plugin that draws a min handle, a shift strip and a max handle beside one axis. Dragging
 * them changes that axis's normalized view range within 0..1, and optionally the ranges of related
 * axes.
 */
public class AxisRangeAdjuster extends AbstractChartPlugin<Chart2D> implements MouseListener, MouseMotionListener {


    private static final long serialVersionUID = 1908741321969994646L;

    protected final Axis2D axis;
    protected final Axis2D[] relatedAxis;
    protected final Orientation axisOrientation;

    protected double width = 15;
    protected double height = 4;

    protected Color minRangeBackgroundColor = Color.WHITE;
    protected Color minRangeForegroundColor = Color.BLACK;
    protected Color minRangeSelectedColor = Color.GRAY;

    protected Color shiftRangeBackgroundColor = Color.LIGHT_GRAY;
    protected Color shiftRangeForegroundColor = Color.GRAY;
    protected Color shiftRangeSelectedColor = Color.GRAY;

    protected Color maxRangeBackgroundColor = Color.WHITE;
    protected Color maxRangeForegroundColor = Color.BLACK;
    protected Color maxRangeSelectedColor = Color.GRAY;

    private Composite rangeComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1F);

    protected Operation operation = null;

    private Point2D fromPoint = null;

    protected Rectangle2D minRangeBounds = new Rectangle2D();
    protected Rectangle2D shiftRangeBounds = new Rectangle2D();
    protected Rectangle2D maxRangeBounds = new Rectangle2D();

    private double rectangleRoundPercent = 0.5;

    private Point2D tempPoint;
    private Primitive minShape;
    private Primitive maxShape;

    public AxisRangeAdjuster(Axis2D axis) {
        this(axis, null);
    }

    /**
     * Any axis that is not an Axis2DX is treated as vertical. relatedAxis may be null.
     */
    public AxisRangeAdjuster(Axis2D axis, Axis2D[] relatedAxis) {
        this.axis = axis;
        if (axis instanceof Axis2DX) {
            this.axisOrientation = Orientation.HORIZONTAL;
        } else {
            this.axisOrientation = Orientation.VERTICAL;
        }
        this.relatedAxis = relatedAxis;
    }

    /**
     * <p/>
     * Get actual width of range handle.
     *
     * @return actual width of a range handle;
     */
    public double getWidth() {
        return width;
    }

    /**
     * <p/>
     * Set a width of a range handle.
     *
     * @param width new width of a range handle.
     */
    public void setWidth(double width) {
        // Dimension and color setters drop the cached handle shapes so the next paint rebuilds
        // them.
        this.width = width;
        invalidateShape();
    }

    /**
     * <p/>
     * Get actual height of a range handle.
     *
     * @return actual height of a range handle.
     */
    public double getHeight() {
        return height;
    }

    /**
     * <p/>
     * Set a height of a range handle.
     *
     * @param height new height of a range handle.
     */
    public void setHeight(double height) {
        this.height = height;
        invalidateShape();
    }

    /**
     * <p/>
     * Get actual background color of a min range handle.
     *
     * @return actual background color or null if not set.
     */
    public Color getMinRangeBackgroundColor() {
        return minRangeBackgroundColor;
    }

    /**
     * <p/>
     * Set a background color of a min range handle.
     *
     * @param minRangeBackgroundColor new background color of a min range handle or null.
     */
    public void setMinRangeBackgroundColor(Color minRangeBackgroundColor) {
        this.minRangeBackgroundColor = minRangeBackgroundColor;
        invalidateShape();
    }

    /**
     * <p/>
     * Get actual foreground color of a min range handle.
     *
     * @return actual foreground color or null if not set.
     */
    public Color getMinRangeForegroundColor() {
        return minRangeForegroundColor;
    }

    /**
     * <p/>
     * Set a foreground color of a min range handle.
     *
     * @param minRangeForegroundColor new foreground color of a min range handle or null.
     */
    public void setMinRangeForegroundColor(Color minRangeForegroundColor) {
        this.minRangeForegroundColor = minRangeForegroundColor;
        invalidateShape();
    }

    /**
     * <p/>
     * Get actual background color of a shift range handle.
     *
     * @return actual background color or null if not set.
     */
    public Color getShiftRangeBackgroundColor() {
        return shiftRangeBackgroundColor;
    }

    /**
     * <p/>
     * Set a background color of a shift range handle.
     *
     * @param shiftRangeBackgroundColor new background color of a shift range handle or null.
     */
    public void setShiftRangeBackgroundColor(Color shiftRangeBackgroundColor) {
        this.shiftRangeBackgroundColor = shiftRangeBackgroundColor;
        invalidateShape();
    }

    /**
     * <p/>
     * Get actual foreground color of a shift range handle.
     *
     * @return actual foreground color or null if not set.
     */
    public Color getShiftRangeForegroundColor() {
        return shiftRangeForegroundColor;
    }

    /**
     * <p/>
     * Set a foreground color of a shift range handle.
     *
     * @param shiftRangeForegroundColor new foreground color of a shift range handle or null.
     */
    public void setShiftRangeForegroundColor(Color shiftRangeForegroundColor) {
        this.shiftRangeForegroundColor = shiftRangeForegroundColor;
        invalidateShape();
    }

    /**
     * <p/>
     * Get actual background color of a max range handle.
     *
     * @return actual background color or null if not set.
     */
    public Color getMaxRangeBackgroundColor() {
        return maxRangeBackgroundColor;
    }

    /**
     * <p/>
     * Set a background color of a max range handle.
     *
     * @param maxRangeBackgroundColor new background color of a max range handle or null.
     */
    public void setMaxRangeBackgroundColor(Color maxRangeBackgroundColor) {
        this.maxRangeBackgroundColor = maxRangeBackgroundColor;
        invalidateShape();
    }

    /**
     * <p/>
     * Get actual foreground color of a max range handle.
     *
     * @return actual foreground color or null if not set.
     */
    public Color getMaxRangeForegroundColor() {
        return maxRangeForegroundColor;
    }

    /**
     * <p/>
     * Set a foreground color of a max range handle.
     *
     * @param maxRangeForegroundColor new foreground color of a max range handle or null.
     */
    public void setMaxRangeForegroundColor(Color maxRangeForegroundColor) {
        this.maxRangeForegroundColor = maxRangeForegroundColor;
        invalidateShape();
    }

    /**
     * <p/>
     * Get actual selected color of a min range handle.
     *
     * @return selected color of a min range handle or null if not set.
     */
    public Color getMinRangeSelectedColor() {
        return minRangeSelectedColor;
    }

    /**
     * <p/>
     * Set a selected color of a min range handle.
     *
     * @param minRangeSelectedColor new selected color of a min range handle or null (do not change color).
     */
    public void setMinRangeSelectedColor(Color minRangeSelectedColor) {
        this.minRangeSelectedColor = minRangeSelectedColor;
    }

    /**
     * <p/>
     * Get actual selected color of a shift range handle.
     *
     * @return selected color of a shift range handle or null if not set.
     */
    public Color getShiftRangeSelectedColor() {
        return shiftRangeSelectedColor;
    }

    /**
     * <p/>
     * Set a selected color of a shift range handle.
     *
     * @param shiftRangeSelectedColor new selected color of a shift range handle or null (do not change color).
     */
    public void setShiftRangeSelectedColor(Color shiftRangeSelectedColor) {
        this.shiftRangeSelectedColor = shiftRangeSelectedColor;
    }

    /**
     * <p/>
     * Get actual selected color of a max range handle.
     *
     * @return selected color of a max range handle or null if not set.
     */
    public Color getMaxRangeSelectedColor() {
        return maxRangeSelectedColor;
    }

    /**
     * <p/>
     * Set a selected color of a max range handle.
     *
     * @param maxRangeSelectedColor new selected color of a max range handle or null (do not change color).
     */
    public void setMaxRangeSelectedColor(Color maxRangeSelectedColor) {
        this.maxRangeSelectedColor = maxRangeSelectedColor;
    }

    /**
     * <p/>
     * Get actual composite for range handles.
     *
     * @return composite for range handles.
     */
    public Composite getRangeComposite() {
        return rangeComposite;
    }

    /**
     * <p/>
     * Set a composite for range handles.
     *
     * @param rangeComposite new composite for range handles.
     */
    public void setRangeComposite(Composite rangeComposite) {
        this.rangeComposite = rangeComposite;
    }

    /**
     * Listeners go on the chart's container, so deactivate must run while the same chart is
     * attached.
     */
    @Override
    public void activate() {
        ViewContainer container = getChart().getContainer();
        container.addMouseListener(this);
        container.addMouseMotionListener(this);
    }

    @Override
    public void deactivate() {
        ViewContainer container = getChart().getContainer();
        container.removeMouseListener(this);
        container.removeMouseMotionListener(this);
    }

    public void mouseClicked(MouseEvent event) {
        if (!event.isConsumed()) {
            if (event.getClickCount() == 2) {
                Point point = event.getPoint();
                Point2D tempPoint = getTempPoint();
                tempPoint.set(point.x, point.y);
                // a double click on the shift range resets the view to the full range
                if (shiftRangeBounds.contains(tempPoint)) {
                    // A double click resets only this axis; related axes keep their current
                    // ranges.
                    axis.getMapper().getViewRange().setRange(0D, 1D);
                    event.consume();
                }
            }
        }
    }

    /**
     * The single scratch point is reused by every handler and by validate, so its value must not
     * be held across calls.
     */
    private Point2D getTempPoint() {
        if (tempPoint == null) {
            tempPoint = new Point2D();
        }
        return tempPoint;
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
        if (!event.isConsumed()) {
            Point point = event.getPoint();
            Point2D tempPoint = getTempPoint();
            tempPoint.set(point.x, point.y);
            // Handles are tested before the strip. Where bounds touch, min wins over max, and both
            // win over shift.
            if (minRangeBounds.contains(tempPoint)) {
                operation = Operation.MIN;
            } else if (maxRangeBounds.contains(tempPoint)) {
                operation = Operation.MAX;
            } else if (shiftRangeBounds.contains(tempPoint)) {
                operation = Operation.SHIFT;
            }
            if (operation != null) {
                // Copied because tempPoint is a shared scratch point that every handler and
                // validate overwrite.
                this.fromPoint = new Point2D(tempPoint);
                event.consume();
                Chart2D chart = getChart();
                if (chart != null) {
                    chart.repaint();
                }
            }
        }
    }

    public void mouseReleased(MouseEvent event) {
        // Any release ends the operation, even a consumed one, so a drag can never stay latched.
        if (operation != null) {
            operation = null;
            fromPoint = null;
            Chart2D chart = getChart();
            if (chart != null) {
                chart.repaint();
            }
        }
    }

    public void mouseMoved(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
        if (operation != null && fromPoint != null) {
            Point2D tempPoint = getTempPoint();
            Projector2D projector = getChart().getProjector();
            // Projects the normalized corners (0,0) and (1,1) to get the plot's pixel extent for
            // the conversions below.
            tempPoint.set(0, 0);
            projector.project(tempPoint, tempPoint);
            double fromMinX = tempPoint.x;
            double fromMinY = tempPoint.y;

            tempPoint.set(1D, 1D);
            projector.project(tempPoint, tempPoint);
            double fromMaxX = tempPoint.x;
            double fromMaxY = tempPoint.y;

            Point point = event.getPoint();
            tempPoint.set(point.x, point.y);
            AxisMapperRange viewRange = axis.getMapper().getViewRange();
            double minimum = viewRange.getMinimum().doubleValue();
            double maximum = viewRange.getMaximum().doubleValue();
            double difference;
            double rangeWidth;
            if (axisOrientation == Orientation.HORIZONTAL) {
                // Converts the pixel drag into normalized view-range units by dividing by the
                // projected span of 0..1. For example, a 400 px span and a 40 px drag give 0.1.
                difference = (tempPoint.x - this.fromPoint.x) / (fromMaxX - fromMinX);
                // Smallest view-range span the handles may leave, as three handle widths in
                // normalized units. For example, width 15 on a 400 px span gives 45 / 400 =
                // 0.1125.
                rangeWidth = (width * 3D) / (fromMaxX - fromMinX);
            } else {
                difference = (tempPoint.y - this.fromPoint.y) / (fromMaxY - fromMinY);
                // The operands are reversed from the line above, so this stays positive when the
                // projected y of 1 lies above that of 0, while the drag delta keeps its sign.
                rangeWidth = (width * 3D) / (fromMinY - fromMaxY);
            }


            if (operation == Operation.MIN) {

                if (minimum + difference < 0) {
                    difference = -minimum;
                }
                // Keeps the minimum at least rangeWidth below the current maximum, so the view
                // never shrinks below three handle widths.
                if (minimum + difference + rangeWidth > maximum) {
                    difference = maximum - minimum - rangeWidth;
                }
                if (difference != 0) {
                    // Widening is always allowed. Narrowing is allowed only while the view range
                    // reports that more zoom is available.
                    if (difference < 0 || viewRange.isMoreZoomAvailable()) {
                        viewRange.setRange(minimum + difference, maximum);
                        if (relatedAxis != null) {
                            for (Axis2D related : relatedAxis) {
                                // Related axes get this axis's absolute values, not their own
                                // values moved by the same delta.
                                related.getMapper().getViewRange().setRange(minimum + difference, maximum);
                            }
                        }
                        // fromPoint only advances when the range actually changed. A move that is
                        // clamped away or refused is carried into the next event's delta.
                        this.fromPoint = new Point2D(tempPoint);
                    }
                }


            } else if (operation == Operation.SHIFT) {

                // Both clamps keep the whole window inside 0..1, so a shift can never change the
                // window's width through clamping.
                if (minimum + difference < 0) {
                    difference = -minimum;
                }
                if (maximum + difference > 1) {
                    difference = 1 - (maximum);
                }

                if (difference != 0) {
                    // Only the new minimum is passed on; the maximum is left to the view range.
                    viewRange.setMinimum(minimum + difference);
                    if (relatedAxis != null) {
                        for (Axis2D related : relatedAxis) {
                            related.getMapper().getViewRange().setMinimum(minimum + difference);
                        }
                    }
                    this.fromPoint = new Point2D(tempPoint);
                }

            } else if (operation == Operation.MAX) {

                // Keeps the maximum at least rangeWidth above the current minimum.
                if (maximum - rangeWidth + difference < minimum) {
                    difference = minimum - maximum + rangeWidth;
                }
                if (maximum + difference > 1) {
                    difference = 1 - (maximum);
                }

                if (difference != 0) {
                    // Widening is always allowed. Narrowing is allowed only while more zoom is
                    // available.
                    if (difference > 0 || viewRange.isMoreZoomAvailable()) {
                        viewRange.setRange(minimum, maximum + difference);
                        if (relatedAxis != null) {
                            for (Axis2D related : relatedAxis) {
                                related.getMapper().getViewRange().setRange(minimum, maximum + difference);
                            }
                        }
                        this.fromPoint = new Point2D(tempPoint);
                    }
                }

            }
            // The drag is consumed while a handle operation is active, even when nothing changed.
            event.consume();
        }
    }

    @Override
    public void paint(AbstractGraphics graphics) {
        // Bounds are recomputed on every paint. The mouse handlers hit-test against the bounds
        // from the last paint.
        validate();
        Composite composite = graphics.getComposite();
        Color color = graphics.getColor();
        graphics.setComposite(rangeComposite);
        // The shift strip is drawn first, so the handles overlap its edges.
        drawShiftRange(graphics);
        drawMinRangeHandle(graphics);
        drawMaxRangeHandle(graphics);
        // Restores the caller's composite and color, which the handle drawing overwrites.
        graphics.setComposite(composite);
        graphics.setColor(color);
    }

    protected void validate() {
        if (axis != null) {
            Projector projector = getChart().getProjector();
            if (axisOrientation == Orientation.HORIZONTAL) {
                AxisMapperRange viewRange = axis.getMapper().getViewRange();
                Point2D tempPoint = getTempPoint();
                tempPoint.set(viewRange.getMinimum().doubleValue(), 0);
                projector.project(tempPoint, tempPoint);
                double from = tempPoint.x;
                tempPoint.set(viewRange.getMaximum().doubleValue(), 1);
                projector.project(tempPoint, tempPoint);
                double to = tempPoint.x;
                double y;
                if (axis.getAxisAlignment() == Alignment.TOP) {
                    // Places the strip 2 px below the bottom of the axis bounds.
                    y = axis.getBounds().getY() + axis.getBounds().getHeight() + 2;
                } else {
                    y = axis.getBounds().getY() - height - 2;
                }
                // Each handle is at most width long and at most a third of the projected range, so
                // all three parts fit. For example, a 30 px range with width 15 gives 10 px per
                // part.
                double rangeWidth = Math.min(width, (to - from) / 3D);
                minRangeBounds.setFrame(from, y, rangeWidth, height);
                shiftRangeBounds.setFrame(from + rangeWidth, y, to - from - (2D * rangeWidth), height);
                // from + to - from - rangeWidth is just to - rangeWidth, so the max handle ends
                // where the range ends.
                maxRangeBounds.setFrame(from + to - from - rangeWidth, y, rangeWidth, height);
            } else {
                AxisMapperRange viewRange = axis.getMapper().getViewRange();
                Point2D tempPoint = getTempPoint();

                tempPoint.set(0, viewRange.getMinimum().doubleValue());
                projector.project(tempPoint, tempPoint);
                double from = tempPoint.y;
                tempPoint.set(1, viewRange.getMaximum().doubleValue());
                projector.project(tempPoint, tempPoint);
                double to = tempPoint.y;
                double x;
                if (axis.getAxisAlignment() == Alignment.LEFT) {
                    // A left-aligned axis gets the strip 1 px right of its bounds. Otherwise it
                    // goes 2 px inside the axis's left edge.
                    x = axis.getBounds().getX() + axis.getBounds().getWidth() + 1;
                } else {
                    x = axis.getBounds().getX() + 2;
                }
                // Vertically, the projected minimum has the larger y, so the span is from - to.
                // The min handle sits at the bottom and the max handle at the top.
                double rangeWidth = Math.min(width, (from - to) / 3D);
                // For vertical axes the frames are swapped: height is the strip thickness and
                // rangeWidth is the handle length.
                minRangeBounds.setFrame(x, to + from - to - rangeWidth, height, rangeWidth);
                shiftRangeBounds.setFrame(x, to + rangeWidth, height, from - to - (2D * rangeWidth));
                maxRangeBounds.setFrame(x, to, height, rangeWidth);
            }
        } else {
            // Without an axis, the zero-size frames make every hit test in the mouse handlers
            // fail.
            minRangeBounds.setFrame(0, 0, 0, 0);
            shiftRangeBounds.setFrame(0, 0, 0, 0);
            maxRangeBounds.setFrame(0, 0, 0, 0);
        }
    }

    protected void drawMinRangeHandle(AbstractGraphics graphics) {
        if (minRangeBackgroundColor != null || minRangeForegroundColor != null ||
                (minRangeSelectedColor != null && operation == Operation.MIN)) {
            if (minShape == null) {
                Alignment alignment;
                if (axisOrientation == Orientation.HORIZONTAL) {
                    alignment = Alignment.RIGHT;
                } else {
                    alignment = Alignment.BOTTOM;
                }
                // The shape is built once at the origin from the bounds at that moment and reused
                // until invalidateShape. Later paints only move it to the current bounds.
                minShape =
                        new SideRoundedRectangle(0, 0, (int) minRangeBounds.width, (int) minRangeBounds.height,
                                (int) (width * rectangleRoundPercent), (int) (width * rectangleRoundPercent), alignment);
            }
            double x = minRangeBounds.x;
            double y = minRangeBounds.y;
            graphics.translate(x, y);
            // While this handle is being dragged, a null selected color leaves it unfilled, with
            // only the outline drawn.
            if (operation == Operation.MIN) {
                if (minRangeSelectedColor != null) {
                    graphics.setColor(minRangeSelectedColor);
                    graphics.fill(minShape);
                }
            } else {
                if (minRangeBackgroundColor != null) {
                    graphics.setColor(minRangeBackgroundColor);
                    graphics.fill(minShape);
                }
            }
            if (minRangeForegroundColor != null) {
                graphics.setColor(minRangeForegroundColor);
                graphics.draw(minShape);
            }
            graphics.translate(-x, -y);
        }
    }

    protected void drawMaxRangeHandle(AbstractGraphics graphics) {
        if (maxRangeBackgroundColor != null || maxRangeForegroundColor != null ||
                (maxRangeSelectedColor != null && operation == Operation.MAX)) {
            if (maxShape == null) {
                Alignment alignment;
                if (axisOrientation == Orientation.HORIZONTAL) {
                    alignment = Alignment.LEFT;
                } else {
                    alignment = Alignment.TOP;
                }
                maxShape =
                        new SideRoundedRectangle(0, 0, (int) maxRangeBounds.width, (int) maxRangeBounds.height,
                                (int) (width * rectangleRoundPercent), (int) (width * rectangleRoundPercent), alignment);
            }
            double x = maxRangeBounds.x;
            double y = maxRangeBounds.y;
            graphics.translate(x, y);
            if (operation == Operation.MAX) {
                if (maxRangeSelectedColor != null) {
                    graphics.setColor(maxRangeSelectedColor);
                    graphics.fill(maxShape);
                }
            } else {
                if (maxRangeBackgroundColor != null) {
                    graphics.setColor(maxRangeBackgroundColor);
                    graphics.fill(maxShape);
                }
            }
            if (maxRangeForegroundColor != null) {
                graphics.setColor(maxRangeForegroundColor);
                graphics.draw(maxShape);
            }
            graphics.translate(-x, -y);
        }
    }

    protected void drawShiftRange(AbstractGraphics graphics) {
        if (shiftRangeBackgroundColor != null || shiftRangeForegroundColor != null ||
                (shiftRangeSelectedColor != null && operation == Operation.SHIFT)) {
            if (operation == Operation.SHIFT) {
                if (shiftRangeSelectedColor != null) {
                    graphics.setColor(shiftRangeSelectedColor);
                    graphics.fill(shiftRangeBounds);
                }
            } else {
                if (shiftRangeBackgroundColor != null) {
                    graphics.setColor(shiftRangeBackgroundColor);
                    graphics.fill(shiftRangeBounds);
                }
            }
            if (shiftRangeForegroundColor != null) {
                graphics.setColor(shiftRangeForegroundColor);
                graphics.draw(shiftRangeBounds);
            }
        }
    }

    /**
     * Forces both handle shapes to be rebuilt from the current bounds on the next paint.
     */
    protected void invalidateShape() {
        minShape = null;
        maxShape = null;
    }

    /**
     * Rounded rectangle whose corners are squared off on the side given by the alignment.
     */
    private class SideRoundedRectangle extends Area {

        private static final long serialVersionUID = -7897004750841283769L;

        public SideRoundedRectangle(int x, int y, int w, int h, int arcW, int arcH, Alignment alignment) {
            super();
            // For LEFT and RIGHT, the added rectangle covers that side, so its corners are square.
            if (alignment == Alignment.LEFT) {
                add(new Area(new Rectangle2D(x, y, w - arcW, h)));
            } else if (alignment == Alignment.RIGHT) {
                add(new Area(new Rectangle2D(x + arcW, y, w - arcW, h)));
            } else if (alignment == Alignment.TOP) {
                // For TOP and BOTTOM, the rectangle covers the opposite side, so the named side
                // keeps its rounded corners. With the alignments chosen for the handles, the
                // squared side always faces the shift strip.
                add(new Area(new Rectangle2D(x, y + arcH, w, h - arcH)));
            } else if (alignment == Alignment.BOTTOM) {
                add(new Area(new Rectangle2D(x, y, w, h - arcH)));
            }
            add(new Area(new RoundRectangle2D(x, y, w, h, arcW, arcH)));
        }

    }


    /**
     * The part of the strip that the current drag acts on, or null when no drag is in progress.
     */
    protected enum Operation {
        MIN, SHIFT, MAX
    }


}
