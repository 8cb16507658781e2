/*
 * Declares how chart event listeners are added, removed one at a time, or cleared together.
 */
package lt.selmera.chart.events;

/**
 * Holds chart event listeners.
 */
public interface EventListenerSupport {
	void addListener(ChartEventListener listener);

	void removeListener(ChartEventListener listener);

	void removeAllListeners();
}
