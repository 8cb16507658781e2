/*
 * Listener whose single callback receives a MouseWheelEvent.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

import java.util.EventListener;

public interface MouseWheelListener extends EventListener {

    void mouseWheelMoved(MouseWheelEvent e);
}
