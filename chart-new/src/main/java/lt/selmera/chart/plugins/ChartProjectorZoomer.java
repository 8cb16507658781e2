/*
 * Lets the user zoom, pan and zoom out a 2D chart with the mouse by changing the projector's
 * viewable area, a rectangle held in unit-square coordinates. A press inside the projection area
 * picks the mode from the zoom or scroll modifier masks in the chart style. Each drag clamps the
 * pointer to the area and then either repaints a rubber-band box or pans. Release applies the box
 * as a zoom, and a click with zoom modifiers zooms out. Screen points become 0..1 fractions of the
 * projection area and are mapped into the current viewable area; dragFrom, dragTo, isZooming and
 * pressedZoomMask carry state between events.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class ChartProjectorZoomer extends AbstractChartPlugin<Chart2D> implements MouseListener, MouseMotionListener {

    private static final long serialVersionUID = 664292846447222245L;

    /**
     * Set on a press that matches a modifier mask; both drag points are cleared on every release.
     */
    private Point2D dragFrom = null;
    private Point2D dragTo = null;

    /**
     * Smallest span a zoom may produce, in unit-square terms; a new span is accepted when it is at
     * least 90% of this value, so the default 0.01 admits 0.009.
     */
    private double zoomMaxScale = 0.01;
    /**
     * When true, the rubber-band box keeps the projection area's aspect ratio, and zoom and unzoom
     * keep the viewable area's proportions.
     */
    private boolean boxProportionable = false;
    /**
     * Chosen on each press: true for zoom modifiers, false for scroll modifiers.
     */
    private boolean isZooming = false;
    /**
     * Cleared at the start of every press and set only when the zoom modifiers were held, so a
     * click zooms out only after such a press.
     */
    private boolean pressedZoomMask;

    @Override
    public void activate() {
        // The listeners must be registered for any mouse handling to happen; deactivate removes
        // the same two.
        getChart().getContainer().addMouseListener(this);
        getChart().getContainer().addMouseMotionListener(this);
    }

    @Override
    public void deactivate() {
        getChart().getContainer().removeMouseListener(this);
        getChart().getContainer().removeMouseMotionListener(this);
    }

    public void setZoomMaxScale(double zoomMaxScale) {
        this.zoomMaxScale = zoomMaxScale;
    }

    public double getZoomMaxScale() {
        return zoomMaxScale;
    }

    public void setBoxProportionable(boolean boxProportionable) {
        this.boxProportionable = boxProportionable;
    }

    public boolean isBoxProportionable() {
        return boxProportionable;
    }

    public void mouseClicked(MouseEvent event) {
        if (!(getChart().getProjector() instanceof Projector2D)) {
            return;
        }

        Point p = event.getPoint();
        if (!event.isConsumed() && pressedZoomMask && getChartBounds().contains(new Point2D(p.x, p.y))) {
            // unzoom
            handleUnzoom();
            event.consume();
        }

    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
        pressedZoomMask = false;

        if (!(getChart().getProjector() instanceof Projector2D)) {
            return;
        }

        Point opoint = event.getPoint();
        Point2D point = new Point2D(opoint.x, opoint.y);

        if (!event.isConsumed() && getChartBounds().contains(point)) {

            // The style flags are bitmasks, and every bit of a mask must be present in
            // getModifiersEx. The zoom test runs first, so it wins when both masks match.
            int zoomMask = getChart().getStyle().getFlag(".", "zoomModifiers");
            int scrollMask = getChart().getStyle().getFlag(".", "scrollModifiers");

            if ((event.getModifiersEx() & zoomMask) == zoomMask) {
                isZooming = true;
                pressedZoomMask = true;
            } else {
                if ((event.getModifiersEx() & scrollMask) == scrollMask) {
                    isZooming = false;
                } else {
                    // With neither mask held, dragFrom stays unset and the drag and release
                    // handlers do nothing.
                    return;
                }
            }

            dragFrom = point;
            if (isZooming && getChart() != null) {
                getChart().repaint();
            }
        }
    }

    public void mouseReleased(MouseEvent event) {
        // A press and release with no drag leaves dragTo null, so no zoom is applied.
        if (isZooming) {
            if (dragFrom != null && dragTo != null) {
                handleZoom(dragFrom, dragTo);
                event.consume();
            }
        }
        // Cleared in both modes, which ends a zoom or scroll gesture.
        dragTo = null;
        dragFrom = null;
    }

    public void mouseMoved(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
        if (dragFrom == null) {
            return;
        }

        // Keeps the previous drag point so scrolling is incremental: each event pans by the
        // movement since the last event, and the first event measures from dragFrom.
        Point2D pt2 = null;

        if (dragTo != null) {
            pt2 = dragTo;
        }

        Point o = event.getPoint();
        dragTo = new Point2D(o.x, o.y);

        Rectangle2D cb = getChartBounds();

        // Clamps the endpoint to the projection area.
        if (dragTo.x < cb.x) dragTo.x = cb.x;
        if (dragTo.y < cb.y) dragTo.y = cb.y;
        if (dragTo.x > (cb.x + cb.width)) dragTo.x = cb.x + cb.width;
        if (dragTo.y > (cb.y + cb.height)) dragTo.y = cb.y + cb.height;

        if (isZooming) {
            // constrain zoom by target aspect ratio if needed
            if (isBoxProportionable()) {
                // Stretches the shorter side of the box to match the area's ratio. With a 400x200
                // area (ratio 2), fX=100 and fY=80 give 1.25 < 2, so x moves 80*2+0.5 = 160.5 from
                // dragFrom in the drag direction.
                double targetRatio = cb.width / cb.height;

                double fX = Math.abs(dragTo.x - dragFrom.x);
                double fY = Math.abs(dragTo.y - dragFrom.y);

                if ((fX / fY) > targetRatio) {

                    dragTo.y = dragFrom.y + (fX / targetRatio + 0.5) * (dragTo.y > dragFrom.y ? 1 : -1);

                } else {

                    dragTo.x = dragFrom.x + (fY * targetRatio + 0.5) * (dragTo.x > dragFrom.x ? 1 : -1);
                }

                // Enforcing the ratio can push the box out of the area. Each edge test clamps that
                // coordinate and recomputes the other from the clamped span to keep the ratio.
                if (dragTo.x < cb.x) {
                    dragTo.x = cb.x;
                    dragTo.y = dragFrom.y + ((fX = Math.abs(dragTo.x - dragFrom.x)) / targetRatio + 0.5) * (dragTo.y > dragFrom.y ? 1 : -1);
                }
                if (dragTo.y < cb.y) {
                    dragTo.y = cb.y;
                    dragTo.x = dragFrom.x + ((fY = Math.abs(dragTo.y - dragFrom.y)) * targetRatio + 0.5) * (dragTo.x > dragFrom.x ? 1 : -1);
                }
                if (dragTo.x > (cb.x + cb.width)) {
                    dragTo.x = cb.x + cb.width;
                    dragTo.y = dragFrom.y + (int) ((fX = Math.abs(dragTo.x - dragFrom.x)) / targetRatio + 0.5) * (dragTo.y > dragFrom.y ? 1 : -1);
                }
                if (dragTo.y > (cb.y + cb.height)) {
                    dragTo.y = cb.y + cb.height;
                    dragTo.x = dragFrom.x + ((fY = Math.abs(dragTo.y - dragFrom.y)) * targetRatio + 0.5) * (dragTo.x > dragFrom.x ? 1 : -1);
                }
            }

            // Repaints only when the endpoint actually moved.
            if (pt2 == null || !dragTo.equals(pt2)) {
                if (getChart() != null) {
                    getChart().repaint();
                }
            }
        } else {
            // scroll
            if (pt2 == null) {
                pt2 = dragFrom;
            }
            // Pans from the previous point to the current one.
            handleScrool(pt2, dragTo);
        }

        event.consume();
    }

    /**
     * Outlines the normalized box in dark gray and marks the anchor pt1 with a filled 6-pixel dot
     * centered on it.
     */
    private void drawZoomRectangle(AbstractGraphics g, Point2D pt1, Point2D pt2) {
        Point2D p1, p2;

        p1 = pt1;
        p2 = pt2;

        g.setColor(Color.darkGray);
        g.draw(new Rectangle2D(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y),
                Math.abs(p1.x - p2.x), Math.abs(p1.y - p2.y)));
        g.fill(new Ellipse2D(p1.x - 3, p1.y - 3, 6, 6));
    }

    @Override
    public void paint(AbstractGraphics g) {
        // The box is drawn only during a zoom drag that has an endpoint.
        if (isZooming && dragFrom != null && dragTo != null) {
            drawZoomRectangle(g, dragFrom, dragTo);
        }
    }

    /**
     * With an area at x=50 and width 200, pos.x=100 gives (100-50)/200 = 0.25; values are clamped
     * to 0..1.
     */
    private double digitizePositionX(Point2D pos) {
        Rectangle2D dim = getChart().getProjector().getProjectionAreaReference();
        double p = (pos.x - dim.x) / dim.getWidth();

        if (p < 0) {
            p = 0;
        }

        if (p > 1) {
            p = 1;
        }
        return p;
    }

    private double digitizePositionY(Point2D pos) {
        Rectangle2D dim = getChart().getProjector().getProjectionAreaReference();
        // Inverted so the bottom edge is 0 and the top is 1. With y=10 and height 100, pos.y=85
        // gives (-85+10+100)/100 = 0.25.
        double p = (-pos.y + dim.y + dim.height) / dim.getHeight();
        if (p < 0) p = 0;
        if (p > 1) p = 1;
        return p;
    }

    private Rectangle2D getChartBounds() {
        return getChart().getProjector().getProjectionAreaReference();
    }

    private Rectangle2D getProjectorViewableArea(Projector2D proj) {
        Rectangle2D rect = proj.getViewableArea();
        // A missing viewable area is treated as the whole unit square.
        if (rect == null) rect = new Rectangle2D(0, 0, 1.0, 1.0);
        return rect;
    }

    /**
     * Maps both corner fractions into the current viewable area. For example, with x=0.2 and width
     * 0.5, a1=0.2 and a2=0.6 give nx=0.3 and xx=0.5, a new width of 0.2. If the corners share an x
     * or a y fraction, the area is left unchanged but is still set and repainted.
     */
    private void handleZoom(Point2D pt1, Point2D pt2) {
        if (!(getChart().getProjector() instanceof Projector2D)) {
            return;
        }

        Projector2D proj = getChart().getProjector();

        Rectangle2D vRect = getProjectorViewableArea(proj);

        double a1 = digitizePositionX(pt1);
        double a2 = digitizePositionX(pt2);
        double b1 = digitizePositionY(pt1);
        double b2 = digitizePositionY(pt2);

        if (isBoxProportionable()) {

            if (!DoubleComparator.equals(a1, a2) && !DoubleComparator.equals(b1, b2)) {
                double octx = vRect.getX();
                double octy = vRect.getY();
                double ctwitdh = vRect.getWidth();
                double ctheight = vRect.getHeight();

                double nx = octx + ctwitdh * Math.min(a1, a2);
                double xx = octx + ctwitdh * Math.max(a1, a2);
                double ny = octy + ctheight * Math.min(b1, b2);
                double nwitdh = xx - nx;
                // Height comes from the new width times the current height/width ratio, so b2 only
                // decides which corner is lower.
                double nheight = nwitdh * ctheight / ctwitdh;
                double xy = ny + nheight;

                // Both new dimensions must meet the minimum-span threshold, or the area keeps its
                // old values.
                if ((nwitdh) >= (zoomMaxScale - (zoomMaxScale * 0.1))
                        && (nheight) >= (zoomMaxScale - (zoomMaxScale * 0.1))) {
                    vRect.x = nx;
                    vRect.y = ny;
                    vRect.width = xx - nx;
                    vRect.height = xy - ny;
                }
            }

        } else {

            // horizontal zoom
            if (!DoubleComparator.equals(a1, a2) && !DoubleComparator.equals(b1, b2)) {
                // The horizontal and vertical spans are accepted or rejected on their own, so one
                // axis can zoom while the other stays put.
                double octwitdh = vRect.getWidth();
                double nx = vRect.getX() + octwitdh * Math.min(a1, a2);
                double xx = vRect.getX() + octwitdh * Math.max(a1, a2);
                if ((xx - nx) >= (zoomMaxScale - zoomMaxScale * 0.1)) {
                    vRect.x = nx;
                    vRect.width = xx - nx;
                }
            }

            // vertical zoom
            if (!DoubleComparator.equals(a1, a2) && !DoubleComparator.equals(b1, b2)) {
                double octheight = vRect.getHeight();
                double ny = vRect.getY() + octheight * Math.min(b1, b2);
                double xy = vRect.getY() + octheight * Math.max(b1, b2);

                if ((xy - ny) >= (zoomMaxScale - zoomMaxScale * 0.1)) {
                    vRect.y = ny;
                    vRect.height = xy - ny;
                }
            }

        }

        // Writes the area back and repaints even when no change was accepted.
        proj.setViewableArea(vRect);

        if (getChart() != null) getChart().repaint();
    }

    private void handleUnzoom() {
        if (!(getChart().getProjector() instanceof Projector2D)) {
            return;
        }

        Projector2D proj = getChart().getProjector();

        Rectangle2D vRect = getProjectorViewableArea(proj);

        if (isBoxProportionable()) {

            double octx = vRect.getX();
            double octy = vRect.getY();
            double ctwitdh = vRect.getWidth();
            double ctheight = vRect.getHeight();

            // In proportional mode, if either side already spans the full unit, there is no room
            // to zoom out, so the method only repaints.
            if (DoubleComparator.equals(ctwitdh, 1) || DoubleComparator.equals(ctheight, 1)) {
                if (getChart() != null) {
                    getChart().repaint();
                }
                return;
            }

            double nx = octx;
            double ny = octy;
            // Triples both sides. If that exceeds 1, the larger side becomes 1 and the other keeps
            // the ratio, so 0.4x0.2 becomes 1.2x0.6 and then 1x0.5.
            double nwitdh = ctwitdh * 3;
            double nheight = ctheight * 3;

            if (nwitdh > 1 || nheight > 1) {
                if (nwitdh > nheight) {
                    nwitdh = 1;
                    nheight = ctheight / ctwitdh;
                } else {
                    nheight = 1;
                    nwitdh = ctwitdh / ctheight;
                }
            }

            // Shifts the origin back by half the growth to stay centered, then clamps so the
            // rectangle stays inside the unit square.
            nx -= (nwitdh - ctwitdh) / 2.;
            ny -= (nheight - ctheight) / 2.;
            if (nx < 0) nx = 0;
            if (ny < 0) ny = 0;
            double xx = nx + nwitdh;
            double xy = ny + nheight;

            if (xx > 1) {
                nx = 1 - nwitdh;
                xx = 1;
            }
            if (xy > 1) {
                ny = 1 - nheight;
                xy = 1;
            }

            vRect.x = nx;
            vRect.y = ny;
            vRect.width = xx - nx;
            vRect.height = xy - ny;

        } else {

            // Grows each axis by its own span on both sides, capped at 1, then pulls the origin
            // back inside. For example, x=0.9 and w=0.1 give x=0.8 and width 0.3, then
            // x=min(0.8,0.7)=0.7.
            double w = vRect.width;
            // x
            vRect.x = Math.max(0, vRect.x - w);
            vRect.width = Math.min(1.0, vRect.width + 2 * w);
            vRect.x = Math.min(vRect.x, 1.0 - vRect.width);
            // y
            double h = vRect.height;
            vRect.y = Math.max(0, vRect.y - h);
            vRect.height = Math.min(1.0, vRect.height + 2 * h);
            vRect.y = Math.min(vRect.y, 1.0 - vRect.height);
        }

        proj.setViewableArea(vRect);

        if (getChart() != null) getChart().repaint();
    }

    /**
     * Moves the viewable area against the pointer movement, scaled by its current size, so content
     * follows the mouse. Dragging right by a quarter of the area at width 0.4 lowers x by 0.1.
     * Since the y fraction grows upward, the vertical axis behaves the same way.
     */
    private void handleScrool(Point2D pt1, Point2D pt2) {
        if (!(getChart().getProjector() instanceof Projector2D)) {
            return;
        }

        Projector2D proj = getChart().getProjector();
        Rectangle2D vRect = getProjectorViewableArea(proj);

        double a1 = digitizePositionX(pt1);
        double a2 = digitizePositionX(pt2);
        double b1 = digitizePositionY(pt1);
        double b2 = digitizePositionY(pt2);

        // x
        double difx = a2 - a1;
        double cwidth = vRect.width;
        double xf = vRect.getX() - cwidth * difx;
        // Keeps the shifted window within 0..1 without changing its width; the y block below does
        // the same.
        if (xf < 0) xf = 0;
        if ((xf + cwidth) > 1) xf = 1 - cwidth;
        vRect.x = xf;

        // y
        double dify = b2 - b1;
        double cheight = vRect.height;
        double yf = vRect.getY() - cheight * dify;
        if (yf < 0) yf = 0;
        if ((yf + cheight) > 1) yf = 1 - cheight;
        vRect.y = yf;

        proj.setViewableArea(vRect);

        if (getChart() != null) getChart().repaint();
    }

}
