/*
 * Empty implementations of both motion callbacks, so a subclass overrides only the one it needs.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

public abstract class MouseMotionAdapter implements MouseMotionListener {

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }
}
