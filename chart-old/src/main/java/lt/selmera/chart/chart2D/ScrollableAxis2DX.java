/*
 * Draws a horizontal chart axis whose visible range the user can scroll or zoom with the mouse,
 * working only through the mapper's shared view range. A press inside the plot-plus-axis area
 * starts either a scroll drag or a zoom drag, chosen by matching the exact modifier mask against
 * flags from the chart style. During a drag the code either shifts the range minimum or XOR-paints
 * a band; on release it either ends adjusting or applies the zoomed range. The range listener
 * switches the chart into draft mode while the range is adjusting, and draw then takes its quick
 * path. Listeners are attached in activate and detached in deactivate.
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
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisMapperRangeListener;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * Axis2DX that also implements zooming and scrolling
 *
 */
public class ScrollableAxis2DX extends Axis2DX {

    /**
     * Inner (non-static) class so it can reach chart() and reset this axis's label cache; it is
     * registered on viewRange only between activate and deactivate.
     */
    class RangeListener implements AxisMapperRangeListener, Serializable {
        public void rangeAdjusting(AxisMapperRange range) {
            // Draft mode follows the adjusting flag, so a scroll drag (which sets adjusting true
            // on press) renders quickly until mouseReleased clears it.
            chart().setDraftMode(range.isAdjusting());
        }

        public void rangeShifted(AxisMapperRange range) {
            // Only repaint during an interactive scroll; other shifts are left to whoever changed
            // the range.
            if (range.isAdjusting()) {
                chart().repaint();
            }
        }

        public void rangeChanged(AxisMapperRange range) {
            // Any range change makes the cloned layout stale; draw rebuilds it on next draft
            // render.
            labelLayoutCache = null;
        }
    }

    // listens to changes in mapper range
    private final RangeListener rangeListener = new RangeListener();
    /**
     * Same model instance as the mapper's view range, so scrolling here is seen by every other
     * listener on it.
     */
    private AxisMapperRange viewRange;

    /**
     * Transient because mouse listeners are rebuilt in readObject rather than serialized.
     */
    private transient MouseListener mouseListener;
    private transient MouseMotionListener mouseMotionListener;

    /**
     * Draft-mode copy of the label layout, rebuilt lazily in draw and cleared on bounds or range
     * change.
     */
    private LinearLabelLayouter labelLayoutCache;
    private boolean zoomingEnabled = true;

    // zooming
    private Point dragStart;
    /**
     * True for a zoom drag, false for a scroll drag; also picked up by draw to overlay the zoom
     * band.
     */
    private boolean dragging;
    /**
     * Pointer positions as fractions of the plot width (0 at left edge, 1 at right), not range
     * values.
     */
    private double startValue, endValue;

    /**
     * Create scrollable X axis. Axis range is controlled by multiple components listening to
     * mapper's viewRange model.
     */
    public ScrollableAxis2DX(ScrollableAxisMapper mapper) {
        super(mapper);
        // Held so listeners and mouse handlers can change the range without going through the
        // mapper.
        this.viewRange = mapper.getViewRange();
        mouseListener = new MouseListenerImpl(this);
        mouseMotionListener = new MouseMotionListenerImpl(this);
    }

    /**
     * Restores the serialized fields, then recreates the transient mouse listeners. A missing
     * class is reported to standard error and passed to the caller as an IOException.
     */
    private void readObject(ObjectInputStream stream) throws IOException {
        try {
            stream.defaultReadObject();
        }
        catch (ClassNotFoundException e) {
            System.err.println(e.getMessage());
            throw new IOException(e.getMessage(), e);
        }
        // Rebuilt here because the fields are transient and would otherwise be null after
        // deserialization.
        mouseListener = new MouseListenerImpl(this);
        mouseMotionListener = new MouseMotionListenerImpl(this);
    }

    public void setBounds(Rectangle bounds) {
        super.setBounds(bounds);
        // New bounds change the pixel span given to setVisibleRange, so the cache must be rebuilt.
        labelLayoutCache = null;
    }

    public void enableZooming(boolean enable) {
        zoomingEnabled = enable;
    }

    /**
     * Plot rectangle stretched downward by the axis height so presses on the axis strip also
     * count; e.g. ul=(10,20), dr=(110,120), height 30 gives Rectangle(10,20,100,130).
     */
    protected Rectangle getActiveArea() {
        Projector proj = chart().projector();
        Point ul = proj.project(new Point2D(0.0, 1.0));
        Point dr = proj.project(new Point2D(1.0, 0.0));
        return new Rectangle(ul.x, ul.y, dr.x - ul.x, dr.y - ul.y + getHeight());
    }


    /**
     * Moves a fraction onto the nearest mark of the finest scale; with no scale the value is
     * returned unchanged.
     */
    private double snapToMark(double x) {
        AxisScale scale = getFinestScale();
        if (scale != null) {
            int m = scale.findNearestMark(x);
            x = scale.mapMark(m);
        }
        return x;
    }

    protected void activate() {
        super.activate();
        // Range listener is added before mouse listeners so draft-mode switching is in place
        // before any drag can start.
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

    /**
     * XOR fill: painting the same band twice restores the pixels, which is how mouseReleased
     * erases it and mouseDragged grows or shrinks it. Edges are snapped to marks, and the band
     * spans the full projection height minus its first row.
     */
    protected void drawZoomRectangle(Graphics g, double x1, double x2) {
        Projector proj = chart().projector();
        Rectangle area = chart().projector().getProjectionArea();

        Point p3 = proj.project(new Point2D(snapToMark(x1), 0.0));
        Point p4 = proj.project(new Point2D(snapToMark(x2), 0.0));

        g.setXORMode(style.getColor("zoomWhiteInvert") != null ? style.getColor("zoomWhiteInvert") : Color.black);
        g.setColor(Color.white);
        g.fillRect(Math.min(p3.x, p4.x), area.y + 1, Math.abs(p3.x - p4.x), area.height - 1);
        g.setPaintMode();
    }

    // full rendering is left to the superclass; in draft mode a quick version is drawn
    public void draw(Graphics g) {
        // Outside draft mode the full superclass rendering is used unchanged.
        if (!chart().isDraftMode()) {
            super.draw(g);
            return;
        }

        // draft render
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        Projector proj = chart().projector();
        Point p1, p2;

        // draw axis line
        p1 = proj.project(new Point2D(0.0, 0.0));
        p2 = proj.project(new Point2D(1.0, 1.0));

        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        g.setColor(style.getForeground());
        // Horizontal line at the y of the origin, from the left to the right plot edge; the y of
        // p2 is unused.
        g.drawLine(p1.x, p1.y, p2.x, p1.y);
        Graphics2DFallback.strategy.setStroke(g, null);

        if (labelLayoutCache == null) {
            labelLayoutCache = (LinearLabelLayouter) getLabelLayout().clone();
            // Sparse labels only while scrolling; the mode is fixed when the cache is built and
            // stays until the cache is cleared.
            labelLayoutCache.setSparseMode(!dragging);
            Rectangle bounds = getBounds();
            labelLayoutCache.setVisibleRange(bounds.x, bounds.x + bounds.width);
        }
        drawTitle(g, labelLayoutCache);
        drawLabels(g, labelLayoutCache);

        // Redraws the band after labels so a repaint during a zoom drag keeps it visible.
        if (dragging)
            drawZoomRectangle(g, startValue, endValue);
    }

    /**
     * Static nested class holding an explicit owner, so the handler can be recreated after
     * deserialization.
     */
    static class MouseListenerImpl extends MouseAdapter implements Serializable {
        private final ScrollableAxis2DX owner;

        MouseListenerImpl(ScrollableAxis2DX owner) {
            this.owner = owner;
        }

        public void mousePressed(MouseEvent evt) {
            if (evt.isConsumed() || !owner.getActiveArea().contains(evt.getPoint()))
                return;
            int zoomModifiers = owner.chart().getStyle().getFlag(".", "xZoomInModifiers");
            int scrollModifiers = owner.chart().getStyle().getFlag(".", "scrollModifiers");
            // Modifiers must equal the mask exactly; extra held keys match neither zoom nor
            // scroll.
            owner.dragging = evt.getModifiers() == zoomModifiers;
            if (owner.dragging && !owner.zoomingEnabled)
                return;
            // A press that is neither zoom nor scroll is left unconsumed for other handlers.
            if (!owner.dragging && evt.getModifiers() != scrollModifiers)
                return;

            Projector proj = owner.chart().projector();
            Point p1 = proj.project(new Point2D(0.0, 0.0));
            Point p2 = proj.project(new Point2D(1.0, 0.0));

            owner.dragStart = evt.getPoint();

            // Converts pixel x to a plot fraction; e.g. p1.x=10, p2.x=110, press at x=60 gives
            // 0.5.
            owner.endValue = owner.startValue = (double)(owner.dragStart.x - p1.x) / (p2.x - p1.x);
            // Scrolling marks the range as adjusting, which puts the chart into draft mode via the
            // range listener.
            owner.viewRange.setIsAdjusting(!owner.dragging);
            evt.consume();
        }

        public void mouseClicked(MouseEvent evt) {
            owner.dragging = false;

            int zoomOutModifiers = owner.chart().getStyle().getFlag(".", "xZoomOutModifiers");
            if (!evt.isConsumed() && zoomOutModifiers == evt.getModifiers()) {
                double diff = owner.viewRange.getMaximum() - owner.viewRange.getMinimum();
                // Widens the range by its own width on each side, tripling it; e.g. [10,20]
                // becomes [0,30].
                owner.viewRange.setRange(owner.viewRange.getMinimum() - diff, owner.viewRange.getMaximum() + diff);
                evt.consume();
            }
        }

        public void mouseReleased(MouseEvent evt) {
            // Ignores releases whose press was rejected in mousePressed.
            if (owner.dragStart == null)
                return;
            if (owner.dragging) {
                // remove drag rectangle
                Graphics g = owner.chart().container().getUpdateGraphics();
                // Drawing the same band again XOR-erases it before the range changes.
                owner.drawZoomRectangle(g, owner.startValue, owner.endValue);
                g.dispose();
                // snap to nearest mark
                owner.startValue = owner.snapToMark(owner.startValue);
                owner.endValue = owner.snapToMark(owner.endValue);
                // adjust range
                if (owner.startValue != owner.endValue) {
                    // Fractions are mapped onto the current range; e.g. range [100,200] with
                    // fractions 0.2 and 0.6 gives [120,160].
                    double diff = owner.viewRange.getMaximum() - owner.viewRange.getMinimum();
                    owner.viewRange.setRange(
                        owner.viewRange.getMinimum() + Math.min(owner.startValue, owner.endValue) * diff,
                        owner.viewRange.getMinimum() + Math.max(owner.startValue, owner.endValue) * diff);
                    owner.dragging = false;
                    if (Axis2D.instanceCount != 0)
                        owner.viewRange.setIsAdjusting(false);
                }
            } else {
                // Ends the scroll: adjusting false takes the chart out of draft mode through the
                // listener.
                owner.viewRange.setIsAdjusting(false);
            }
            // Clearing the start stops further drags from acting until the next accepted press.
            owner.dragStart = null;
            evt.consume();
        }
    }

    static class MouseMotionListenerImpl extends MouseMotionAdapter implements Serializable {
        private final ScrollableAxis2DX owner;

        MouseMotionListenerImpl(ScrollableAxis2DX owner) {
            this.owner = owner;
        }

        public void mouseDragged(MouseEvent evt) {
            if (owner.dragStart == null)
                return;
            // Moves outside the active area are skipped, so endValue stays at the last inside
            // position.
            if (!owner.getActiveArea().contains(evt.getPoint()))
                return;

            Projector proj = owner.chart().projector();
            Point p1 = proj.project(new Point2D(0.0, 0.0));
            Point p2 = proj.project(new Point2D(1.0, 0.0));
            double v = (double)(evt.getPoint().x - p1.x) / (p2.x - p1.x);
            double delta;
            if (owner.dragging) {
                Graphics g = owner.chart().container().getUpdateGraphics();
                // XORs only the strip between the previous and new end, so the band grows or
                // shrinks without redrawing the whole of it.
                owner.drawZoomRectangle(g, owner.endValue, v);
                g.dispose();
            } else {
                // Range moves opposite to the pointer so content follows it; e.g. width 100,
                // pointer 0.5 to 0.6 gives delta -0.1 and the minimum drops by 10.
                delta = owner.endValue - v;
                double diff = owner.viewRange.getMaximum() - owner.viewRange.getMinimum();
                owner.viewRange.setMinimum(owner.viewRange.getMinimum() + diff * delta);
            }
            // Stored so the next drag event works relative to this position.
            owner.endValue = v;

            evt.consume();
        }
    }
}
