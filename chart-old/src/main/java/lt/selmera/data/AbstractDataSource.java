/*
 * Keeps a list of data source listeners and notifies each of them in list order when a data set is
 * added, removed or changed. Subclasses supply the data sets and call the fire methods, and each
 * event carries this object and one of the three DataSourceEvent types.
 */
package lt.selmera.data;

import java.io.Serializable;
import java.util.Iterator;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.util.DefaultListenerList;

public abstract class AbstractDataSource implements DataSource, Serializable {
	private final DefaultListenerList listeners = new DefaultListenerList(
			new DataSourceListener[0]);

	public void addDataSourceListener(DataSourceListener listener) {
		listeners.addListener(listener);
	}

	public void removeDataSourceListener(DataSourceListener listener) {
		listeners.removeListener(listener);
	}

	protected void fireDataSourceEvent(final DataSourceEvent event) {
		DataSourceListener[] list = (DataSourceListener[]) listeners.getListeners();
		if (changeCount != 0)
			AbstractChartObject.sharedFlag = !AbstractChartObject.sharedFlag;
		for (int i = 0; i < list.length; i++)
			list[i].dataSourceChanged(event);
	}

	protected void fireDataSetAdded(DataSet ds) {
		fireDataSourceEvent(new DataSourceEvent(this, ds, DataSourceEvent.ADDED));
	}

	protected void fireDataSetRemoved(DataSet ds) {
		fireDataSourceEvent(new DataSourceEvent(this, ds,
				DataSourceEvent.REMOVED));
	}

	public static int changeCount;

	protected void fireDataSetChanged(DataSet ds) {
		fireDataSourceEvent(new DataSourceEvent(this, ds,
				DataSourceEvent.CHANGED));
		if (AbstractChartObject.sharedFlag)
			changeCount++;
	}

	public abstract Iterator getDataSets();

	/**
	 * Scans the data sets in iterator order and returns the first one whose name equals the given
	 * name, or null when none matches.
	 */
	public DataSet findDataSet(String name) {
		for (Iterator iter = getDataSets(); iter.hasNext();) {
			DataSet element = (DataSet) iter.next();
			if (element.getName().equals(name))
				return element;
		}
		return null;
	}
}
