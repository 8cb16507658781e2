/*
 * Listener with separate callbacks for drag and plain move, each receiving a MouseEvent.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

import java.util.EventListener;

public interface MouseMotionListener extends EventListener {

    void mouseDragged(MouseEvent e);

    void mouseMoved(MouseEvent e);
}
