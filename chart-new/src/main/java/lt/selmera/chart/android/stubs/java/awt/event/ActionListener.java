/*
 * Callback interface that receives ActionEvent notifications through its one method.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

import java.util.EventListener;

public interface ActionListener extends EventListener {

    void actionPerformed(ActionEvent e);
}
