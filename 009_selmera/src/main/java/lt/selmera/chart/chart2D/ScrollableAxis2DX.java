package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisMapperRangeListener;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.LinkComponentBase;
import lt.selmera.util.NumberUtil;

/**
 * <p/>
 * A horizontal axis that is scrollable and zoomable.
 */
public class ScrollableAxis2DX extends Axis2DX {
    /**
     * The current range of values to display along this axis. Corresponds to the portion of the
     * data range that is currently visible.
     */
    private AxisMapperRange viewRange;

    /**
     * The handler to call to process mouse clicks.
     */
    private transient MouseListener mouseListener;

    /**
     * The handler to call to process mouse moves.
     */
    private transient MouseMotionListener mouseMotionListener;

    /**
     * Holds the cached label layouter used while drawing in draft mode.
     */
    private LinearLabelLayouter labelLayouter;

    /**
     * If set to <b>true</b> allows this axis to be used for zooming.
     */
    private boolean zoomingAllowed = true;

    /**
     * If set to <b>true</b> allows this axis to be used for scrolling.
     */
    private boolean scrollingAllowed = true;

    /**
     * Set to the point where the last drag was initiated.
     */
    private Point dragOrigin;

    /**
     * Set to <b>true</b> if the user is currently zooming otherwise it is <b>false</b> (i.e. if the
     * user is currently scrolling).
     */
    private boolean zooming;

    /**
     * The fractional value where the zoom or scroll operation started.
     */
    private double anchorValue;

    /**
     * The fractional value where the zoom or scroll operation is currently at.
     */
    private double currentValue;

    /**
     * This flag, when <b>false</b> signals to the mouse event driven zooming code that no zooms
     * should be issued for the time being.
     */
    private boolean zoomPending = true;

    /**
     * A responder to events from the range mapper. Switches draft mode while the range is being
     * adjusted and clears the cached label layout when the range changes.
     */
    private final RangeListener rangeListener;

    /**
     * Constructor.
     *
     * @param mapper the mapper that provides mapping of data values to display pixels
     */
    public ScrollableAxis2DX(ScrollableAxisMapper mapper) {
        super(mapper);

        rangeListener = new RangeListener();

        viewRange = mapper.getViewRange();
        mouseListener = new MouseListenerImpl();
        mouseMotionListener = new MouseMotionListenerImpl();
    }

    /**
     * Performs custom deserialization.
     *
     * @param in the object input stream
     * @throws java.io.IOException if error is encountered during a read from
     *                             the <code>InputStream</code>
     */
    private void readObject(ObjectInputStream in) throws IOException {
        try {
            in.defaultReadObject();
        }
        catch (ClassNotFoundException e) {
            // A missing class is reported and passed to the caller as an IOException.
            System.err.println(e.getMessage());
            throw new IOException(e.getMessage(), e);
        }

        // The listeners are transient, so they must be rebuilt after deserialization or the axis
        // would ignore the mouse.
        mouseListener = new MouseListenerImpl();
        mouseMotionListener = new MouseMotionListenerImpl();
    }

    /**
     * Override that clears the label layouter. It needs to be revalidated because the available
     * width for painting might have changed.
     *
     * @param bounds the new bounds
     */
    public void setBounds(Rectangle bounds) {
        super.setBounds(bounds);
        // A new width invalidates the cached draft layout, and draw() recreates it on demand.
        labelLayouter = null;
    }

    /**
     * Enables/disables zooming with the axis currently on screen.
     *
     * @param x set to <b>true</b> to enable zooming
     */
    public void setZoomingEnabled(boolean x) {
        zoomingAllowed = x;
    }

    /**
     * Checks if zooming is enabled with the axis currently on screen.
     *
     * @return <b>true</b> if zooming is enabled
     */
    public boolean isZoomingEnabled() {
        return zoomingAllowed;
    }

    /**
     * Enables/disables scrolling with the axis currently on screen.
     *
     * @param y set to <b>true</b> to enable scrolling
     */
    public void setScrollingEnabled(boolean y) {
        scrollingAllowed = y;
    }

    /**
     * Checks if scrolling is enabled with the axis currently on screen.
     *
     * @return <b>true</b> if scrolling is enabled
     */
    public boolean isScrollingEnabled() {
        return scrollingAllowed;
    }

    /**
     * Returns the rectangle that is the active drawing and mouse event area for this axis.
     *
     * @return the drawing area for this axis
     */
    protected Rectangle getActiveArea() {
        Projector projector = chart().projector();
        Point minPoint = projector.project(new Point2D(0, 1));
        Point maxPoint = projector.project(new Point2D(1, 0));

        // The area spans the plot between the projections of (0,1) and (1,0), extended downward by
        // the axis height, so presses on the axis strip also count.
        return new Rectangle(minPoint.x, minPoint.y, maxPoint.x - minPoint.x,
                             maxPoint.y - minPoint.y + getHeight());
    }

    /**
     * Allows the zoom rectangle to snap to marks.
     *
     * @param value fractional value for one of the range anchor points
     * @return a value snapped to the current finest scale mark
     */
    private double snapToMark(double value) {
        AxisScale scale = getFinestScale();
        if (scale != null) {
            int mark = scale.findNearestMark(value);
            value = scale.mapMark(mark);
        }
        return value;
    }

    /**
     * Attaches the scrollable axis to a chart.
     */
    protected void activate() {
        super.activate();

        // deactivate() removes these registrations in reverse order.
        viewRange.addListener(rangeListener);
        chart().container().addMouseListener(mouseListener);
        chart().container().addMouseMotionListener(mouseMotionListener);
    }

    /**
     * Detaches the horizontal axis from the chart.
     */
    protected void deactivate() {
        chart().container().removeMouseListener(mouseListener);
        chart().container().removeMouseMotionListener(mouseMotionListener);
        viewRange.removeListener(rangeListener);

        super.deactivate();
    }

    /**
     * Draws the selection rectangle during zooming in XOR mode.
     *
     * @param g       the graphics context to use for painting
     * @param minimum the leading fractional range bound
     * @param maximum the trailing fractional range bound
     */
    protected void drawZoomRectangle(Graphics g, double minimum, double maximum) {
        Projector projector = chart().projector();
        Rectangle projectionArea = chart().projector().getProjectionArea();

        Point minPoint = projector.project(new Point2D(snapToMark(minimum), 0));
        Point maxPoint = projector.project(new Point2D(snapToMark(maximum), 0));

        // If the style defines no zoomWhiteInvert colour, black is used.
        Color xHairColor = style.getColor("zoomWhiteInvert") != null
                ? style.getColor("zoomWhiteInvert") : Color.black;

        g.setXORMode(xHairColor);
        g.setColor(Color.white);
        // Math.min and Math.abs make the fill correct whichever end lies to the left.
        g.fillRect(Math.min(minPoint.x, maxPoint.x), projectionArea.y + 1,
                   Math.abs(minPoint.x - maxPoint.x), projectionArea.height - 1);
        // Restoring paint mode keeps later drawing on this context from being XOR-ed.
        g.setPaintMode();
    }

    /**
     * Implements the strategy for drawing of the horizontal axis. Draws the axis, propagates the
     * layout and redraws the axis title.
     *
     * @param g the graphics context to use for painting
     */
    public void draw(Graphics g) {
        // If not in draft mode draw normally
        if (!chart().isDraftMode()) {
            super.draw(g);
            return;
        }

        // We want to find out if this axis is in the area affected
        // by repainting.
        Rectangle bounds = getBounds();
        Rectangle clipBounds = g.getClipBounds();

        if (clipBounds.intersects(bounds)) {
            // Set the rendering hints as defined by the style.
            Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

            // Establish the endpoints of the axis line.
            Projector projector = chart().projector();

            Point minPoint = projector.project(new Point2D(0, 0));
            Point maxPoint = projector.project(new Point2D(1, 1));

            // Draw the line.
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
            Color foreground = style.getForeground("axis");
            g.setColor(foreground == null ? style.getForeground() : foreground);
            g.drawLine(minPoint.x, getMappedValueCoord(), maxPoint.x, getMappedValueCoord());
            Graphics2DFallback.strategy.setStroke(g, null);

            // Draw the title and labels. Use sparse mode unless zooming.

            if (labelLayouter == null) {
                // The layouter is cloned so that the draft-mode settings below go to the clone
                // rather than to the object getLabelLayout() returns. It is rebuilt only after
                // setBounds or a range change clears it.
                labelLayouter = (LinearLabelLayouter)getLabelLayout().clone();
                // Sparse mode is fixed when the clone is made, so a later change to zooming takes
                // effect only after the cache is cleared.
                labelLayouter.setSparseMode(!zooming);
            }

            if (labelLayouter instanceof MultiLevelLabelLayouter) {
                MultiLevelLabelLayouter layouter =
                        (MultiLevelLabelLayouter)labelLayouter;

                // Limit the layout to the visible axis span.
                layouter.setVisibleRange(minPoint.x, maxPoint.x);
                if (LinkComponentBase.mode != 0) {
                    // When the mode is nonzero, this call replaces the projected span set just
                    // above.
                    layouter.setVisibleRange(bounds.x, bounds.x + bounds.width);
                }
            }
            else {
                labelLayouter.setVisibleRange(bounds.x, bounds.x + bounds.width);
            }

            if (labelLayouter instanceof MultiLineLabelLayouter) {
                MultiLineLabelLayouter layouter =
                        (MultiLineLabelLayouter)labelLayouter;

                layouter.setMinRowCount(minRowCount);
                layouter.setMaxRowCount(maxRowCount);

                AxisScale scale = mapper.getScale();

                // At least two marks are needed to measure a gap, so with fewer marks the
                // preferred width stays unchanged.
                if (scale.getMarkCount() >= 2) {
                    double mark0Value = scale.mapMark(0);
                    double mark1Value = scale.mapMark(1);

                    minPoint = projector.project(new Point2D(mark1Value, 0));
                    maxPoint = projector.project(new Point2D(mark0Value, 1));

                    // The preferred width is the pixel gap between the first two marks. For
                    // example, marks at 0.1 and 0.2 on a 400-pixel plot give 40.
                    layouter.setPreferredLabelWidth(minPoint.x - maxPoint.x);
                }
            }

            drawTitle(g, labelLayouter);
            drawLabels(g, labelLayouter);

            // Draw the zoom rectangle
            if (zooming) {
                drawZoomRectangle(g, anchorValue, currentValue);
            }
        }
    }

    /**
     * <p/>
     * Inner class RangeListener.
     */
    class RangeListener implements AxisMapperRangeListener, Serializable {

        /**
         * Switches the chart to draft mode while the range is being adjusted.
         *
         * @param viewRange the current range
         */
        public void rangeAdjusting(AxisMapperRange viewRange) {
            // Draft mode follows the adjusting flag, so it turns off as soon as adjusting is
            // cleared.
            chart().setDraftMode(viewRange.isAdjusting());
        }

        /**
         * Repaints the chart while the range is being adjusted.
         *
         * @param viewRange the current range
         */
        public void rangeShifted(AxisMapperRange viewRange) {
            if (viewRange.isAdjusting()) {
                chart().repaint();
            }
        }

        /**
         * Clears the cached label layouter when the range changes.
         *
         * @param viewRange the current range
         */
        public void rangeChanged(AxisMapperRange viewRange) {
            // The next draft draw rebuilds the layout for the new range.
            labelLayouter = null;
        }
    }


    /**
     * <p/>
     * Inner class MouseMotionListenerImpl.
     */
    class MouseMotionListenerImpl
            extends MouseMotionAdapter implements Serializable {

        /**
         * Updates the zoom rectangle or scrolls the range while dragging.
         *
         * @param e details about the mouse event
         */
        public void mouseDragged(MouseEvent e) {
            // No drag in progress - ignore.
            if (dragOrigin == null) {
                // dragOrigin stays null when a press was rejected, so a drag never starts without
                // a valid anchor.
                return;
            }

            // If outside of the area - ignore.
            if (!getActiveArea().contains(e.getPoint())) {
                return;
            }

            Projector projector = chart().projector();

            Point minPoint = projector.project(new Point2D(0, 0));
            Point maxPoint = projector.project(new Point2D(1, 0));

            // Get the value relative to chart area.
            double value = ((double)(e.getPoint().x - minPoint.x)) / (maxPoint.x - minPoint.x);

            // Adjust the differential according to the value.
            double valueDiff, rangeDiff;

            if (zooming && zoomPending) {
                Graphics g = chart().container().getUpdateGraphics();

                // XOR-drawing only the strip between the previous and the new end toggles just the
                // part that changed, so the rectangle drawn from the anchor grows or shrinks
                // without a full repaint.
                drawZoomRectangle(g, currentValue, value);
                g.dispose();

                // When LinkComponentBase.mode is nonzero, a zoom drag also shifts the range, just
                // as scrolling does.
                if (LinkComponentBase.mode != 0) {
                    valueDiff = currentValue - value;
                    rangeDiff = viewRange.getMaximum() - viewRange.getMinimum();
                    viewRange.setMinimum(viewRange.getMinimum() + rangeDiff * valueDiff);
                }
            }
            else if (!zooming) {
                // Scrolling moves the range by the fraction dragged since the last event, and only
                // the minimum is set here. With a range 0..200 and a drag from 0.5 to 0.4,
                // valueDiff is 0.1 and the minimum rises by 20.
                valueDiff = currentValue - value;
                rangeDiff = viewRange.getMaximum() - viewRange.getMinimum();

                viewRange.setMinimum(viewRange.getMinimum() + rangeDiff * valueDiff);
            }

            // Store the current value
            currentValue = value;

            e.consume();
        }
    }


    /**
     * <p/>
     * Inner class MouseListenerImpl.
     */
    class MouseListenerImpl extends MouseAdapter implements Serializable {

        /**
         * Initiates zooming and/or scrolling on press.
         *
         * @param e details about the mouse event
         */
        public void mousePressed(MouseEvent e) {
            // Presses that another listener has already consumed are ignored.
            if (e.isConsumed()) {
                return;
            }

            if (!getActiveArea().contains(e.getPoint())) {
                return;
            }

            // Deduce whether user wants to zoom or scroll.
            int xZoomModifiers = chart().getStyle().getFlag(".", "xZoomInModifiers");
            int scrollModifiers = chart().getStyle().getFlag(".", "scrollModifiers");

            // The modifiers must match exactly, so pressing any extra key means the press neither
            // zooms nor scrolls.
            zooming = (e.getModifiers() == xZoomModifiers);

            // If this axis is not scrollable on either ways don't do anything.
            if (zooming && !zoomingAllowed) {
                return;
            }
            if (!zooming && (e.getModifiers() != scrollModifiers || !scrollingAllowed)) {
                return;
            }

            Projector projector = chart().projector();

            Point minPoint = projector.project(new Point2D(0, 0));
            Point maxPoint = projector.project(new Point2D(1, 0));

            // Latch the origin of the next drag.
            dragOrigin = e.getPoint();

            // Get the value relative to chart area.
            double value = ((double)(dragOrigin.x - minPoint.x)) / (maxPoint.x - minPoint.x);

            // Store the current, anchor value. This is needed to cope
            // with changes to range during drags.
            anchorValue = value;
            currentValue = value;

            // A scroll marks the range as adjusting, and RangeListener then switches the chart to
            // draft mode. A zoom does not, so it adjusts the range only once, on release.
            viewRange.setIsAdjusting(!zooming);

            if (zooming) {
                // Only zoom presses are consumed, so other listeners still receive scroll presses.
                e.consume();
            }
        }

        /**
         * Zooms out on a click with the zoom-out modifiers.
         *
         * @param e details about the mouse event
         */
        public void mouseClicked(MouseEvent e) {
            // Any click ends zoom mode, even when it is not a zoom-out click.
            zooming = false;

            // Check for a click to zoom.
            int xZoomOutModifiers = chart().getStyle().getFlag(".", "xZoomOutModifiers");

            if (e.isConsumed() || xZoomOutModifiers != e.getModifiers() || !zoomingAllowed) {
                return;
            }

            double r = viewRange.getMaximum() - viewRange.getMinimum();

            // This triples the visible width around the same centre. For example, 100..300 becomes
            // -100..500.
            viewRange.setRange(viewRange.getMinimum() - r, viewRange.getMaximum() + r);
            zoomPending = true;

            e.consume();
        }

        /**
         * On a release stops the current zoom or scroll operation.
         *
         * @param e details about the mouse event
         */
        public void mouseReleased(MouseEvent e) {
            // No drag in progress - ignore.
            if (dragOrigin == null) {
                return;
            }

            // When zooming, apply the selected range; otherwise end the scroll.
            if (zooming && zoomPending) {
                Graphics g = chart().container().getUpdateGraphics();

                // Drawing the same XOR rectangle a second time restores the pixels underneath,
                // which erases the selection before the range changes.
                drawZoomRectangle(g, anchorValue, currentValue);
                g.dispose();

                // Snap both ends to marks; skip the zoom if either is invalid.
                double min = snapToMark(anchorValue);
                double max = snapToMark(currentValue);

                // Snapping can produce NaN; in that case the zoom is skipped and the range is left
                // unchanged.
                if (!Double.isNaN(min) && !Double.isNaN(max)) {
                    anchorValue = min;
                    currentValue = max;

                    if (anchorValue != currentValue) {
                        double r = viewRange.getMaximum() - viewRange.getMinimum();
                        // Taking min and max lets the user drag in either direction. With a range
                        // 100..300 and fractions 0.75 and 0.25, the new range is 150..250.
                        double xMin = viewRange.getMinimum() + r * Math.min(anchorValue, currentValue);
                        double xMax = viewRange.getMinimum() + r * Math.max(anchorValue, currentValue);

                        // Zoom only if the new range is larger than the smallest zoom step.
                        if (xMax - xMin > NumberUtil.getSmallestZoomStep()) {
                            viewRange.setRange(xMin, xMax);

                            if (LinkComponentBase.mode != 0) {
                                zoomPending = false;
                            }
                        }
                        else {
                            // With zoomPending false, further drag-zooms are ignored until a
                            // zoom-out click sets it back to true.
                            zoomPending = false;
                        }

                        zooming = false;
                    }
                }

                // A zoom press leaves adjusting false, so only this mode needs to clear it here.
                if (LinkComponentBase.mode != 0) {
                    viewRange.setIsAdjusting(false);
                }
            }
            else {
                // Clearing the adjusting flag also ends draft mode through
                // RangeListener.rangeAdjusting.
                viewRange.setIsAdjusting(false);
            }

            // Clearing the origin ends the drag, and later drag events are ignored until the next
            // accepted press.
            dragOrigin = null;
            e.consume();
        }
    }
}
