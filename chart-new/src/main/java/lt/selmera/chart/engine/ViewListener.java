package lt.selmera.chart.engine;

import java.util.EventListener;

/**
 * Told when a view is invalidated, activated (gets a container) or deactivated.
 */
public interface ViewListener extends EventListener {
	void viewInvalidated(View source);

	void viewActivated(View source);

	void viewDeactivated(View source);
}
