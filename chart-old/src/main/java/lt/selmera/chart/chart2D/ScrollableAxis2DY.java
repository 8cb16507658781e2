/*
 * Draws a vertical chart axis whose visible range the user can scroll or zoom with the mouse,
 * acting on the mapper's shared view range. Mouse handling lives in two anonymous inner listeners
 * that read and write this axis's drag fields directly. A press in the plot-plus-axis area starts
 * a zoom drag when the modifiers match the zoom flag, otherwise a scroll drag; drags shift the
 * range minimum or XOR-paint a horizontal band, and the release ends adjusting or applies the
 * zoom. Positions are fractions of plot height, measured upward from the bottom edge. A range
 * listener drives draft mode, and draw uses a quick path while it is on.
 */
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
import java.io.Serializable;

import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisMapperRangeListener;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * Axis2DY that also implements zooming and scrolling
 *
 */
public class ScrollableAxis2DY extends Axis2DY {

    /**
     * Inner class so it can reach chart() and clear labelLayoutCache; attached only between
     * activate and deactivate.
     */
    class RangeListener implements AxisMapperRangeListener, Serializable {
        public void rangeAdjusting(AxisMapperRange range) {
            chart().setDraftMode(range.isAdjusting());
        }

        public void rangeShifted(AxisMapperRange range) {
            if (range.isAdjusting()) {
                chart().repaint();
            }
        }

        public void rangeChanged(AxisMapperRange range) {
            labelLayoutCache = null;
        }
    }

    // listens to changes in mapper range
    private final RangeListener rangeListener = new RangeListener();
    /**
     * Shared view range model; changes here reach every other component listening to it.
     */
    private AxisMapperRange viewRange;

    /**
     * Not transient, unlike the X axis; these are anonymous inner instances tied to this axis.
     */
    private MouseListener mouseListener;
    private MouseMotionListener mouseMotionListener;

    private LinearLabelLayouter labelLayoutCache;
    private boolean zoomingEnabled = true;

    // zooming
    private Point dragStart;
    private boolean dragging;
    private double startValue, endValue;

    /**
     * Create scrollable Y axis. Axis range is controlled by multiple components listening to
     * mapper's viewRange model.
     */
    public ScrollableAxis2DY(ScrollableAxisMapper mapper) {
        super(mapper);
        this.viewRange = mapper.getViewRange();
        mouseListener = new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                if (evt.isConsumed() || !getActiveArea().contains(evt.getPoint()))
                    return;
                int zoomModifiers = chart().getStyle().getFlag(".", "xZoomInModifiers");
                // Reads the same style flag keys as the X axis; the modifiers must equal the mask
                // exactly to start a zoom.
                dragging = evt.getModifiers() == zoomModifiers;
                if (dragging && !zoomingEnabled)
                    return;

                // Unlike the X axis, any press without the zoom modifiers falls through and starts
                // a scroll.
                Projector proj = getProjector();
                Point p1 = proj.project(new Point2D(0.0, 0.0));
                Point p2 = proj.project(new Point2D(0.0, 1.0));

                dragStart = evt.getPoint();

                // p1 is the bottom edge and p2 the top, so the negative denominator yields an
                // upward fraction; e.g. p1.y=120, p2.y=20, press at y=70 gives 0.5.
                endValue = startValue = (double)(dragStart.y - p1.y) / (p2.y - p1.y);
                // Scroll presses mark the range adjusting, switching the chart to draft mode
                // through the range listener.
                viewRange.setIsAdjusting(!dragging);
                evt.consume();
            }

            public void mouseClicked(MouseEvent evt) {
                dragging = false;

                int zoomOutModifiers = chart().getStyle().getFlag(".", "xZoomOutModifiers");
                if (!evt.isConsumed() && zoomOutModifiers == evt.getModifiers()) {
                    double diff = viewRange.getMaximum() - viewRange.getMinimum();
                    // Zoom-out triples the range around its centre; e.g. [10,20] becomes [0,30].
                    viewRange.setRange(viewRange.getMinimum() - diff, viewRange.getMaximum() + diff);
                    evt.consume();
                }
            }

            public void mouseReleased(MouseEvent evt) {
                // Nothing to finish if the press was rejected.
                if (dragStart == null)
                    return;
                if (dragging) {
                    // remove drag rectangle
                    Graphics g = chart().container().getUpdateGraphics();
                    // Second XOR paint of the same band erases it.
                    drawZoomRectangle(g, startValue, endValue);
                    g.dispose();
                    // snap to nearest mark
                    startValue = snapToMark(startValue);
                    endValue = snapToMark(endValue);
                    // adjust range
                    if (startValue != endValue) {
                        // Fractions map onto the current range; e.g. [0,50] with fractions 0.4 and
                        // 0.8 gives [20,40].
                        double diff = viewRange.getMaximum() - viewRange.getMinimum();
                        viewRange.setRange(
                            viewRange.getMinimum() + Math.min(startValue, endValue) * diff,
                            viewRange.getMinimum() + Math.max(startValue, endValue) * diff);
                        dragging = false;
                        if (Axis2D.instanceCount != 0)
                            viewRange.setIsAdjusting(false);
                    }
                } else {
                    // Scroll ends: adjusting false turns draft mode off via the listener.
                    viewRange.setIsAdjusting(false);
                }
                dragStart = null;
                evt.consume();
            }
        };
        mouseMotionListener = new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                if (dragStart == null)
                    return;
                if (!getActiveArea().contains(evt.getPoint()))
                    return;

                Projector proj = getProjector();
                Point p1 = proj.project(new Point2D(0.0, 0.0));
                Point p2 = proj.project(new Point2D(0.0, 1.0));
                // Same upward fraction as in mousePressed, so v and endValue are comparable.
                double v = (double)(evt.getPoint().y - p1.y) / (p2.y - p1.y);
                double delta;
                if (dragging) {
                    Graphics g = chart().container().getUpdateGraphics();
                    // XOR toggles only the strip between the old and new end, leaving the band
                    // from startValue to v painted.
                    drawZoomRectangle(g, endValue, v);
                    g.dispose();

                } else {
                    delta = endValue - v;
                    double diff = viewRange.getMaximum() - viewRange.getMinimum();
                    // Moving the pointer up raises v, gives a negative delta and lowers the
                    // minimum by diff times that fraction, so content follows the pointer.
                    viewRange.setMinimum(viewRange.getMinimum() + diff * delta);
                }
                // Kept so the next drag step is relative to this position.
                endValue = v;

                evt.consume();
            }
        };
    }

    public void setBounds(Rectangle bounds) {
        super.setBounds(bounds);
        // Bounds feed the visible label range, so the cached layout is discarded.
        labelLayoutCache = null;
    }

    public void enableZooming(boolean enable) {
        zoomingEnabled = enable;
    }

    protected Rectangle getActiveArea() {
        Projector proj = getProjector();
        Point ul = proj.project(new Point2D(0.0, 1.0));
        Point dr = proj.project(new Point2D(1.0, 0.0));
        // Plot rectangle widened to the left by the axis width so presses on the axis strip count.
        return new Rectangle(ul.x - getWidth(), ul.y, dr.x - ul.x + getWidth(), dr.y - ul.y);
    }

    /**
     * Moves a fraction to the nearest mark of the finest scale; returns it unchanged when there is
     * no scale.
     */
    private double snapToMark(double x) {
        AxisScale scale = getFinestScale();
        if (scale != null) {
            int m = scale.findNearestMark(x);
            x = scale.mapMark(m);
        }
        return x;
    }

    /**
     * Range listener goes on before mouse listeners so draft mode is ready when a drag starts.
     */
    protected void activate() {
        super.activate();
        viewRange.addListener(rangeListener);
        chart().container().addMouseListener(mouseListener);
        chart().container().addMouseMotionListener(mouseMotionListener);
    }

    protected void deactivate() {
        chart().container().removeMouseListener(mouseListener);
        chart().container().removeMouseMotionListener(mouseMotionListener);
        viewRange.removeListener(rangeListener);
        super.deactivate();
    }

    protected void drawZoomRectangle(Graphics g, double x1, double x2) {
        Projector proj = getProjector();
        Rectangle area = getProjector().getProjectionArea();

        // Values are y fractions here; the band spans the projection width minus its first column
        // between the two snapped heights.
        Point p3 = proj.project(new Point2D(0.0, snapToMark(x1)));
        Point p4 = proj.project(new Point2D(0.0, snapToMark(x2)));

        g.setXORMode(style.getColor("zoomWhiteInvert") != null ? style.getColor("zoomWhiteInvert") : Color.black);
        g.setColor(Color.white);
        g.fillRect(area.x + 1, Math.min(p3.y, p4.y), area.width - 1, Math.abs(p3.y - p4.y));
        g.setPaintMode();
    }

    // full rendering is left to the superclass; in draft mode a quick version is drawn
    public void draw(Graphics g) {
        // Full rendering outside draft mode.
        if (!chart().isDraftMode()) {
            super.draw(g);
            return;
        }

        // draft render
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        Rectangle bounds = getBounds();
        // Axis line sits on the left edge of the bounds when alignRight is set, otherwise on the
        // right edge.
        int x = alignRight ? bounds.x : bounds.x + bounds.width - 1;

        Projector proj = getProjector();
        Point p1, p2;

        // draw axis line
        p1 = proj.project(new Point2D(0.0, 0.0));
        p2 = proj.project(new Point2D(1.0, 1.0));

        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        g.setColor(style.getForeground());
        // Vertical line from the bottom to the top of the plot at the chosen x.
        g.drawLine(x, p1.y, x, p2.y);
        Graphics2DFallback.strategy.setStroke(g, null);

        if (labelLayoutCache == null) {
            labelLayoutCache = (LinearLabelLayouter) getLabelLayout().clone();
            labelLayoutCache.setSparseMode(!dragging);
            // Passes the vertical span negated; e.g. bounds.y=20, height=100 gives the range -120
            // to -20.
            labelLayoutCache.setVisibleRange(-bounds.y - bounds.height, -bounds.y);
        }
        drawTitle(g, labelLayoutCache);
        drawLabels(g, labelLayoutCache);

        // Keeps the zoom band visible across repaints during a zoom drag.
        if (dragging)
            drawZoomRectangle(g, startValue, endValue);
    }
}
