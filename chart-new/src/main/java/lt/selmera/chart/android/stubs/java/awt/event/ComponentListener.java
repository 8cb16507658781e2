/*
 * Listener whose single callback receives a ComponentEvent on resize.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

import java.util.EventListener;

public interface ComponentListener extends EventListener {

    void componentResized(ComponentEvent e);
}
