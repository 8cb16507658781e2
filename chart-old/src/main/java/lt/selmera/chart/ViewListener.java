/*
 * Receives notice when a view is invalidated, activated or deactivated.
 */
package lt.selmera.chart;

import java.util.EventListener;

public interface ViewListener extends EventListener {

    void viewInvalidated(View view);

    void viewActivated(View view);

    void viewDeactivated(View view);
}
