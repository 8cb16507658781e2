package lt.selmera.chart.events;

import java.util.ArrayList;

/**
 * Chart event observer
 */
public class EventObserver implements ChartEventListener, EventListenerSupport {
	//--------------------------------------------------------------------------

	/** {@linkplain ChartEventListener} list */
	private ArrayList<ChartEventListener> observers = new ArrayList<ChartEventListener>();

	//--------------------------------------------------------------------------

	/** {@inheritDoc} */
	public void addListener(ChartEventListener listener) {
		// An ArrayList keeps duplicates, so a listener added twice is notified twice. A single
		// remove drops only its first occurrence.
		observers.add(listener);
	}

	/** {@inheritDoc} */
	public void removeListener(ChartEventListener listener) {
		observers.remove(listener);
	}

	/** {@inheritDoc} */
	public void removeAllListeners() {
		observers.clear();
	}

	//--------------------------------------------------------------------------

	/** Fires an event to listeners */
	public void fireEvent(AbstractEvent event) {
		// don't use iterator!
		ArrayList<ChartEventListener> snapshot = new ArrayList<ChartEventListener>(observers);
		for (int i = 0, size = snapshot.size(); i < size; i++) {
			// A copy is taken, so listeners added during dispatch are not called for this
			// event. Indexed access avoids an iterator's ConcurrentModificationException.
			snapshot.get(i).fireEvent(event);
		}
	}

	//--------------------------------------------------------------------------

	/** {@inheritDoc} */
	public void dispose() {
		// Disposal only drops the listeners, the same as removeAllListeners.
		observers.clear();
	}
}
