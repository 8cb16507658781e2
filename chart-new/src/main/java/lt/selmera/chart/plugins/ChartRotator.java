/*
 * Turns mouse drags and multi-touch gestures over a 3D chart into changes of the projector's
 * rotation and elevation angles. When the rotator is built with a Pie3DSeries, horizontal movement
 * changes that series' start angle instead of the rotation angle. A press or touch-begin inside
 * the chart bounds records a start point, sets a rotating flag and puts the chart in draft mode.
 * Each drag or touch-change passes the offset from that point to rotate and then moves the point
 * to the current position. Release or touch-end clears the flag, leaves draft mode and repaints;
 * mouse and multi-touch keep separate points and flags.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.events.MultitouchEvent;
import lt.selmera.chart.events.MultitouchListener;
import lt.selmera.math.geom.Point2D;

/**
 * Chart rotator plug-in. Allows to rotate the Chart3D with left mouse button (+ some predefined modifier),
 * or with multi touch. <br/>
 * <br/> <br/>
 * <p>
 * If a Pie3DSeries is specified in constructor, horizontal movement changes the start angle of that series
 * instead of the chart rotation angle.<br/>
 * </p>
 *
 */
public class ChartRotator extends AbstractChartPlugin<Chart3D> implements MouseListener, MouseMotionListener, MultitouchListener {

    private static final long serialVersionUID = -7968758019724903603L;
    /**
     * Last pointer positions, updated in place after each rotation step, so each step uses only
     * the movement since the previous event.
     */
    private Point2D startSinglePoint = null;
    private Point2D startMultiPoint = null;
    /**
     * Set by the start methods and cleared by the stop methods. Drag and touch-change events do
     * nothing while their flag is false.
     */
    private boolean isRotatingSingle = false;
    private boolean isRotatingMulti = false;
    /**
     * When non-null, horizontal movement changes this series' start angle instead of the
     * projector's rotation angle.
     */
    private Pie3DSeries series = null;
    /**
     * Checked only when a gesture begins, so switching one off does not stop a rotation already in
     * progress.
     */
    private boolean enableSingleTouch = true;
    private boolean enableMultiTouch = true;

    public ChartRotator() {

    }

    public ChartRotator(Pie3DSeries s) {
        series = s;
    }

    @Override
    public void activate() {
        ViewContainer c = getChart().getContainer();
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
        c.addMultitouchListener(this);
    }

    @Override
    public void deactivate() {
        ViewContainer c = getChart().getContainer();
        c.removeMouseListener(this);
        c.removeMouseMotionListener(this);
        c.removeMultitouchListener(this);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {

        if (!enableSingleTouch) {
            return;
        }

        Chart3D c = getChart();

        if (e.isConsumed() || c == null) {
            return;
        }

        // left button down mask combined with the configured rotation modifiers
        int modMask = 0x400;
        // The style flag's bits are OR-ed into the mask. The test requires every bit in the mask
        // to be held, and extra modifiers held at the same time do not block rotation.
        modMask |= getChart().getStyle().getFlag(".", "rotationModifiers");

        if ((e.getModifiersEx() & modMask) == modMask) {
            Point p = e.getPoint();
            // The event is consumed only when the press lands inside the chart bounds and a
            // rotation starts.
            boolean result = startSingleTouchRotation(new Point2D(p.x, p.y));
            if (result) {
                e.consume();
            }
        }
    }

    /**
     * Returns false and changes nothing when the point lies outside the chart bounds. Draft mode
     * stays on until the matching stop method runs.
     */
    private boolean startSingleTouchRotation(Point2D point) {
        Chart3D c = getChart();
        if (c != null && c.getBounds().contains(point)) {
            startSinglePoint = point;
            isRotatingSingle = true;
            c.setDraftMode(true);
            return true;
        }
        return false;
    }

    private boolean startMultiTouchRotation(Point2D point) {
        Chart3D c = getChart();
        if (c != null && c.getBounds().contains(point)) {
            startMultiPoint = point;
            isRotatingMulti = true;
            c.setDraftMode(true);
            return true;
        }
        return false;
    }

    /**
     * Returns true only if a rotation was running, so a release that ends no rotation is not
     * consumed.
     */
    private boolean stopSingleTouchRotation() {
        if (isRotatingSingle) {
            isRotatingSingle = false;
            if (getChart() != null) {
                getChart().setDraftMode(false);
                getChart().repaint();
            }
            return true;
        }
        return false;
    }

    private boolean stopMultiTouchRotation() {
        if (isRotatingMulti) {
            isRotatingMulti = false;
            if (getChart() != null) {
                getChart().setDraftMode(false);
                getChart().repaint();
            }
            return true;
        }
        return false;
    }

    public void mouseReleased(MouseEvent e) {
        if (stopSingleTouchRotation()) {
            e.consume();
        }
    }

    public void mouseMoved(MouseEvent e) {
    }

    /**
     * yaw and pitch are pixel offsets times 0.004. In series mode, yaw is converted from radians
     * to degrees and added to the start angle; a 100-pixel drag gives 0.4, about 22.9 degrees. The
     * sum is wrapped by a single 360 step, so exactly 360 is kept. pitch always goes to the
     * elevation angle. The projector is prepared after the angles change and before the repaint.
     */
    protected boolean rotate(double yaw, double pitch) {
        Chart3D c = getChart();

        if (c == null) {
            return false;
        }

        Projector3D projector = c.getProjector();

        if (series != null) {// accept just Series rotation
            double angle = Math.toDegrees(yaw) + series.getStartAngle();
            if (angle < 0) {
                angle = angle + 360;
            }
            if (angle > 360) {
                angle = angle - 360;
            }
            series.setStartAngle(angle);
            projector.setElevationAngle(projector.getElevationAngle() + pitch);
        } else {

            projector.setRotationAngle(projector.getRotationAngle() + yaw);
            projector.setElevationAngle(projector.getElevationAngle() + pitch);

        }
        projector.prepare();
        c.repaint();
        return true;
    }

    public void mouseDragged(MouseEvent e) {
        Chart3D c = getChart();

        if (isRotatingSingle && c != null) {
            double x = e.getX();
            double y = e.getY();
            // The new point replaces the start point only after rotate succeeds, so the next drag
            // measures from here.
            if (rotate((x - startSinglePoint.x) * 0.004, (y - startSinglePoint.y) * 0.004)) {
                startSinglePoint.set(x, y);
                e.consume();
            }
        }
    }

    public void multiTouchChange(MultitouchEvent e) {
        if (!isRotatingMulti) {
            return;
        }
        double x = e.getX();
        double y = e.getY();
        // Unlike the mouse path, this event is not consumed.
        if (rotate((x - startMultiPoint.x) * 0.004, (y - startMultiPoint.y) * 0.004)) {
            startMultiPoint.set(x, y);
        }
    }

    public void multiTouchBegin(MultitouchEvent e) {
        if (!enableMultiTouch) {
            return;
        }
        Chart3D c = getChart();

        if (c == null) {
            return;
        }

        Point p = e.getPoint();
        // The result is ignored. A touch outside the chart bounds leaves isRotatingMulti false, so
        // later touch changes do nothing.
        startMultiTouchRotation(new Point2D(p.x, p.y));
    }

    public void multiTouchEnd(MultitouchEvent e) {
        stopMultiTouchRotation();
    }

    public boolean isEnableSingleTouch() {
        return enableSingleTouch;
    }

    public void setEnableSingleTouch(boolean enableSingleTouch) {
        this.enableSingleTouch = enableSingleTouch;
    }

    public boolean isEnableMultiTouch() {
        return enableMultiTouch;
    }

    public void setEnableMultiTouch(boolean enableMultiTouch) {
        this.enableMultiTouch = enableMultiTouch;
    }

}
