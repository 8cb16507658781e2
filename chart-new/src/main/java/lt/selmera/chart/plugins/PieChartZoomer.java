/*
 * Resizes the pie series under the pointer and reports each change to registered action listeners
 * with the command "ZOOM". The resize comes either from a drag, which needs a modifier-gated press
 * first, or from the mouse wheel. mousePressed looks up the hit entity in the container's hot spot
 * map and records the press point. mouseDragged then acts only while that point is set and the hit
 * entity is an indexed element whose parent is a PieSeries. Both paths clamp the outer radius to
 * 0.1..0.5, scale a nonzero inner radius by the same factor, repaint and fire the event.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.AWTEventMulticaster;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.ActionEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ActionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Zooms pie Series
 */
public class PieChartZoomer extends AbstractChartPlugin<Chart2D> implements MouseListener, MouseMotionListener, MouseWheelListener {

    private static final long serialVersionUID = 1511945580409909299L;

    /**
     * Last pointer position of the current drag, in screen coordinates; null when no qualifying
     * press is in progress. mouseDragged overwrites it in place after each step.
     */
    private Point2D mouseClick = null;

    /**
     * Head of the listener chain built by AWTEventMulticaster; null while no listener is
     * registered.
     */
    private ActionListener actionListener;

    /**
     * Entity hit by the last press or wheel event; the wheel handler overwrites it too.
     */
    private ChartEntity entity;

    /**
     * Null listeners are ignored; others are chained so that one actionPerformed call reaches each
     * of them.
     */
    public synchronized void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    /**
     * Registers for press, drag and wheel events on the chart's container; deactivate removes the
     * same three registrations.
     */
    @Override
    public void activate() {
        getChart().getContainer().addMouseListener(this);
        getChart().getContainer().addMouseMotionListener(this);
        getChart().getContainer().addMouseWheelListener(this);
    }

    @Override
    public void deactivate() {
        getChart().getContainer().removeMouseListener(this);
        getChart().getContainer().removeMouseMotionListener(this);
        getChart().getContainer().removeMouseWheelListener(this);
    }

    /**
     * Listeners run synchronously on the calling thread; nothing happens while no listener is
     * registered.
     */
    protected void fireActionPerformed(String command) {
        if (actionListener != null) {
            ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
            actionListener.actionPerformed(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // shift down together with the first mouse button down
        int keyMask = 1088;
        // All bits of the mask must be set; extra modifiers do not stop the press.
        if ((e.getModifiersEx() & keyMask) != keyMask) {
            return;
        }

        Point p = e.getPoint();
        Point2D loc = new Point2D(p.x, p.y);
        HotSpotMap hsm = getChart().getContainer().getHotSpotMap();
        this.entity = hsm.findEntityAt(loc);
        // Only a null hit ends here; a non-indexed entity still records the press, and
        // mouseDragged then skips it because it rechecks the type.
        if (!(entity instanceof IndexedChartElementEntity) && entity == null) {
            return;
        }

        mouseClick = loc;
        e.consume();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Ends the drag; later drag events return early until another qualifying press.
        mouseClick = null;
        e.consume();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        Point2D pressLoc = null;
        Point dragLoc = null;

        if (mouseClick == null) {
            return;
        }

        if (entity instanceof IndexedChartElementEntity) {
            ChartEntity parent;
            if ((parent = entity.getParentEntity()) instanceof PieSeries) {
                PieSeries ps = (PieSeries) parent;

                Rectangle2D b = ps.getProjector().getProjectionAreaReference();

                // pressLoc is the same object as mouseClick, so the assignment further down moves
                // the stored point; each drag event is measured from the previous one, not from
                // the original press.
                pressLoc = mouseClick;
                dragLoc = e.getPoint();

                Point2D center = new Point2D(ps.getCenterPoint());

                // The center is projected into screen coordinates so it can be compared with the
                // mouse positions.
                ps.getProjector().project(center, center);

                double dStart = Math.sqrt(StrictMath.pow(pressLoc.x - center.x, 2) + StrictMath.pow(pressLoc.y - center.y, 2));
                double dEnd = Math.sqrt(StrictMath.pow(dragLoc.x - center.x, 2) + StrictMath.pow(dragLoc.y - center.y, 2));

                // The step is a fraction of the projection area, so it does not depend on panel
                // size; a 400 x 300 area and a step from (100,100) to (140,130) give frX = 0.1,
                // frY = 0.1 and a length of about 0.141.
                double frX = (dragLoc.x - pressLoc.x) / b.width;
                double frY = (dragLoc.y - pressLoc.y) / b.height;

                // grow when dragging away from the center, shrink when dragging towards it
                double fNaud = Math.sqrt(StrictMath.pow(frX, 2) + StrictMath.pow(frY, 2)) * Math.signum(dEnd - dStart);

                pressLoc.x = dragLoc.x;
                pressLoc.y = dragLoc.y;

                // Continuing the example, a radius of 0.3 becomes about 0.441 when the step moves
                // away from the center; a step with equal start and end distance has signum 0 and
                // changes nothing.
                double radius = ps.getRadius() + fNaud;
                double iradius;

                // The radius stays within 0.1..0.5, so a step of 0.141 from 0.45 stops at 0.5.
                if (radius < 0.1) {
                    radius = 0.1;
                }
                if (radius > .5) {
                    radius = .5;
                }
                // The inner radius keeps its ratio to the old outer radius, which is why setRadius
                // comes after this; inner 0.15 with outer 0.3 becomes 0.25 when the outer becomes
                // 0.5, and a zero inner radius stays zero.
                if (ps.getInnerRadius() != 0.0) {
                    iradius = ps.getInnerRadius() * radius / ps.getRadius();
                } else {
                    iradius = 0.0;
                }

                ps.setRadius(radius);
                ps.setInnerRadius(iradius);

                if (getChart() != null) {
                    getChart().repaint();
                }

                fireActionPerformed("ZOOM");
            }
        }

    }

    @Override
    public void paint(AbstractGraphics g2d) {
    }

    /**
     * Unlike dragging, the wheel needs no modifier and no prior press; it works on the entity
     * under the pointer directly.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {

        HotSpotMap hsm = getChart().getContainer().getHotSpotMap();

        Point loc = e.getPoint();

        entity = hsm.findEntityAt(new Point2D(loc.x, loc.y));

        double iradius;
        if (entity instanceof IndexedChartElementEntity) {

            ChartEntity parent = entity.getParentEntity();

            if (parent instanceof PieSeries) {
                PieSeries ps = (PieSeries) parent;

                // Each wheel notch changes the radius by 0.05 in the direction of
                // getWheelRotation; rotation 2 with radius 0.3 gives 0.4, and rotation -6 gives
                // 0.0, which is clamped to 0.1.
                double dir = e.getWheelRotation() * .05;

                double radius = ps.getRadius() + dir;

                if (radius < 0.1) {
                    radius = 0.1;
                }
                if (radius > .5) {
                    radius = .5;
                }

                iradius = 0.0;

                if (ps.getInnerRadius() != 0.0) {
                    iradius = ps.getInnerRadius() * radius / ps.getRadius();
                }

                ps.setRadius(radius);
                ps.setInnerRadius(iradius);

                if (getChart() != null) {
                    getChart().repaint();
                }

                fireActionPerformed("ZOOM");
            }
        }

    }

}
