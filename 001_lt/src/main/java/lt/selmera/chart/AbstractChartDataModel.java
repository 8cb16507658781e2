package lt.selmera.chart;

import lt.selmera.util.DefaultListenerList;

/**
 * Abstract base implementation of <code>ChartDataModel</code> interface.
 * Handles listener management and event firing.
 */
public abstract class AbstractChartDataModel implements ChartDataModel {
	/**
	 * List of data model listeners. Changed by <code>addListener</code> and
	 * <code>removeListener</code> methods.
	 */
	private final DefaultListenerList listeners = new DefaultListenerList(new ChartDataModelListener[0]);

	/**
	 * Adds specified model listener to the internal listener list.
	 * 
	 * @param l listener to add
	 */
	public void addListener(ChartDataModelListener l) {
		// Null listeners are dropped here, so firing never meets a null entry.
		if (l != null) {
			listeners.addListener(l);
		}
	}

	/**
	 * Removes specified model listener from the internal listener list, if it is
	 * present.
	 * 
	 * @param l listener to remove
	 */
	public void removeListener(ChartDataModelListener l) {
		if (l != null) {
			listeners.removeListener(l);
		}
	}

	/**
	 * Creates <code>ChartDataModelChangeEvent</code> and calls <code>fireModelChanged(ChartDataModelChangeEvent)</code>
	 * method with it.
	 */
	protected void fireModelChanged() {
		// Each call builds a new event whose source is this model.
		fireModelChanged(new ChartDataModelChangeEvent(this));
	}

	/**
	 * Calls <code>modelChanged(ChartDataModelChangeEvent)</code> method on all
	 * previously registered listeners.
	 * 
	 * @param e event from which <code>modelChanged</code> method is
	 *        called
	 */
	protected void fireModelChanged(ChartDataModelChangeEvent e) {
		// Every listener gets the same event object, in the order the list returns them.
		ChartDataModelListener[] l = (ChartDataModelListener[]) listeners.getListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].modelChanged(e);
		}
	}
}
