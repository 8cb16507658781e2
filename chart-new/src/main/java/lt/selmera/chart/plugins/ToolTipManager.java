/*
 * Shows a marker tip for the chart entity under the mouse after a popup delay, with a background
 * daemon thread timing that delay. mouseMoved hides any current tip, finds the entity under the
 * pointer and checks that it belongs to this chart. It then calls requestTip, which prepares the
 * marker and starts or wakes the manager thread. That thread waits tipPopupDelay milliseconds and
 * turns the tip on only if the request was not cleared meanwhile; paint draws it while tipActive
 * is set. The pending entity and the flags are shared between the event thread and the manager
 * thread, and the two lock objects order their hand-offs.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.marker.BaloonLabelMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.math.geom.Point2D;

public class ToolTipManager extends AbstractChartPlugin<AbstractChart<?, ?>> implements MouseMotionListener, MouseListener,
Runnable {

    private static final long serialVersionUID = -4801480596632355770L;

    /**
     * Lock and wait object for the manager thread's idle period between requests.
     */
    private final transient Object requestWaiter = new Object();
    /**
     * Lock and wait object for the popup delay; paint and hideTip also hold it while touching
     * tipActive.
     */
    private final transient Object tipWaiter = new Object();

    /**
     * Manager thread, or null when none runs; the thread clears this itself after 15 seconds
     * without a request.
     */
    private Thread managerThread;

    /**
     * True while the manager thread is inside its delay block, telling requestTip that a notify
     * will be received and answered.
     */
    private boolean tipWaiterActive;
    private long tipPopupDelay = 300;

    /**
     * Entity whose tip is pending or shown; setting it to null cancels a pending tip.
     */
    private ChartEntity requestedEntity;
    private boolean tipActive;
    private Marker tip;

    /**
     * Milliseconds a tip stays before TimerThread hides it; 0 disables auto-hide.
     */
    private int showTime = 0;
    private TimerThread timerThread = null;

    /**
     * Waits showTime milliseconds and then hides the tip; an interrupt ends the wait without
     * hiding, which is how a newer tip cancels an older timer.
     */
    class TimerThread extends Thread {

        @Override
        public void run() {
            synchronized (TimerThread.this) {
                try {
                    this.wait(showTime);

                    hideTip();
                    timerThread = null;
                } catch (InterruptedException e) {
                }
            }

        }
    }

    /**
     * The cast holds because the marker passed on is a BaloonLabelMarker; its text color is set to
     * black.
     */
    public ToolTipManager() {
        this(new BaloonLabelMarker());
        ((BaloonLabelMarker) tip).getTextStyle().setColor(Color.BLACK);
    }

    public ToolTipManager(Marker tip) {
        this.tip = tip;
    }

    public void setToolTip(Marker tip) {
        this.tip = tip;
    }

    public void setTextAlignment(Alignment alignX, Alignment alignY) {
        tip.setTextAlignment(alignX, alignY);
    }

    public Marker getToolTip() {
        return tip;
    }

    public void setToolTipPopupDelay(long delay) {
        tipPopupDelay = delay;
    }

    @Override
    public void activate() {
        getChart().getContainer().addMouseListener(this);
        getChart().getContainer().addMouseMotionListener(this);
    }

    @Override
    public void deactivate() {
        getChart().getContainer().removeMouseMotionListener(this);
        getChart().getContainer().removeMouseListener(this);
        // The interrupt ends run through its catch, and clearing the field lets the next request
        // start a new thread.
        if (managerThread != null) {
            managerThread.interrupt();
            managerThread = null;
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        hideTip();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        Point p = e.getPoint();
        Point2D loc = new Point2D(p.x, p.y);

        if (!getChart().getBounds().contains(loc)) {
            return;
        }

        ChartEntity rootEntity = null;

        if (getChart().getContainer() instanceof JChartPanel) {
            rootEntity = ((JChartPanel) getChart().getContainer()).getToolTipEntity(e);

        } else {
            HotSpotMap hsm = getChart().getContainer().getHotSpotMap();

            rootEntity = hsm.findEntityAt(loc);
        }

        // Any visible or pending tip is cleared on each move, so a tip appears only once the
        // pointer rests for the full delay.
        hideTip();

        ChartEntity e2D = rootEntity;

        // only show a tip for entities belonging to this chart
        while (true) {
            if (e2D == null) {
                break;
            }
            // Walks up the parent chain; reaching the chart means the entity belongs to it, and
            // reaching null means no tip is requested.
            if (e2D != getChart()) {
                e2D = e2D.getParentEntity();
                continue;
            }

            requestTip(rootEntity, loc);

            // Each new tip replaces a running timer, so only the latest tip is hidden after
            // showTime.
            if (showTime != 0) {
                if (timerThread != null) {
                    timerThread.interrupt();
                }
                timerThread = new TimerThread();
                timerThread.start();
            }

            break;
        }

    }

    @Override
    public void paint(AbstractGraphics g) {

        if (getChart() == null) {
            return;
        }

        Style style2D = getChart().getStyle();

        g.setFont(style2D.getFont());
        Graphics2DFallback.strategy.setHints(g, style2D.getRenderingHints());

        synchronized (tipWaiter) {
            if (tipActive) {
                tip.draw(g, SeriesPaintTags.DEFAULT);
            }
        }
    }

    protected void hideTip() {
        synchronized (tipWaiter) {
            requestedEntity = null;
            // Wakes the manager thread if it is in its delay; requestedEntity is now null, so it
            // skips showing the tip.
            tipWaiter.notify();

            if (tipActive) {
                tipActive = false;
                // The old bounds are repainted before the marker is reset, while they still
                // describe where the tip was drawn.
                getChart().repaint(tip.getBounds());
                tip.reset();
            }
        }
    }

    protected void requestTip(ChartEntity entity, Point2D loc) {
        synchronized (requestWaiter) {
            synchronized (tipWaiter) {
                ChartEntity lastEntity = requestedEntity;
                requestedEntity = null;
                // If the manager thread is in its delay, it is woken with no entity, and this
                // thread waits up to tipPopupDelay for its answering notify, so the new request
                // gets a fresh delay.
                if (tipWaiterActive) {
                    try {
                        tipWaiter.notify();
                        tipWaiter.wait(tipPopupDelay);
                    } catch (InterruptedException e2) {
                    }
                }
                requestedEntity = entity;

                // The marker is reset only for a different entity; the same entity keeps its
                // content and just moves.
                if (!entity.equals(lastEntity)) {
                    tip.reset();
                    tip.setEntity(entity);
                }

                HotSpotMap hsm = getChart().getContainer().getHotSpotMap();

                // Uses the entity's own position from the hot spot map when there is one,
                // otherwise the mouse location.
                Point2D pointLoc = hsm.getEntityPosition(entity);
                if (pointLoc == null) {
                    pointLoc = loc;
                }

                tip.setLocation(DirectProjector.instance, new Point2D(pointLoc.x, pointLoc.y));

                AbstractGraphics g = getChart().getContainer().getUpdateGraphics();

                Style style2D = getChart().getStyle();
                g.setFont(style2D.getFont());
                Graphics2DFallback.strategy.setHints(g, style2D.getRenderingHints());

                // The marker is prepared with a graphics context set up like the one in paint, so
                // its measured size matches the drawing; the context is disposed right after.
                tip.prepare(g);

                g.dispose();

            }

            // The first request starts the daemon thread; later ones wake it from its idle wait on
            // requestWaiter.
            if (managerThread == null) {
                managerThread = new Thread(this, "ToolTip manager");
                managerThread.setDaemon(true);
                managerThread.start();
            } else {
                requestWaiter.notify();
            }

        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (tipWaiter) {
                    tipWaiterActive = true;
                    // This wait is the popup delay; hideTip or requestTip can end it early, and
                    // requestedEntity then decides whether the tip is shown.
                    tipWaiter.wait(tipPopupDelay);
                    if (requestedEntity != null) {
                        tipActive = true;

                        getChart().repaint(tip.getBounds());

                    }
                    tipWaiter.notify();
                    tipWaiterActive = false;
                }

                // With no pending entity, the thread idles up to 15 seconds; if there is still
                // none, it clears managerThread and ends, and the next request starts a new one.
                synchronized (requestWaiter) {
                    if (requestedEntity == null) {
                        requestWaiter.wait(15000);
                    }

                    if (requestedEntity == null) {
                        managerThread = null;
                        return;
                    }
                }

            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * @return the showTime
     */
    public int getShowTime() {
        return showTime;
    }

    /**
     * @param showTime
     *            the showTime to set
     */
    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }
}
