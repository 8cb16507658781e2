/*
 * Keeps a chart data model bound to one named data set inside a data source, and refits it when
 * the source, the name or the set itself changes. setDataSource moves a listener from the old
 * source to the new one, and the listener's events and the setters end in validate or
 * updateDataSet. updateDataSet stores the set, lets the subclass re-resolve its columns through
 * validateDataAvailability, and fires a model change. Subclass readers call checkInitialization
 * first, so the first read runs the initial lookup.
 */
package lt.selmera.chart.beans.data;

import java.io.Serializable;

import lt.selmera.chart.AbstractChartDataModel;
import lt.selmera.data.DataSet;
import lt.selmera.data.DataSource;
import lt.selmera.data.DataSourceEvent;
import lt.selmera.data.DataSourceListener;

/**
 * The AbstractSourcedChartDataModel class is the base class for all data models
 * that are based on a specified DataSet contained in a DataSource.
 *
 *
 */
public abstract class AbstractSourcedChartDataModel extends AbstractChartDataModel implements SourcedChartDataModel, Serializable {
	
	private DataSource dataSource;
	private String dataSetName;
	/**
	 * Both fields are transient, so after deserialization dataSet is null and initialized is
	 * false, and the next checkInitialization runs the lookup again.
	 */
	protected transient DataSet dataSet = null;
	private transient boolean initialized = false;

	//
	// DataSource event handler.
	//

	private DataSourceListener dataSourceListener = new DataSourceListenerImpl();

	class DataSourceListenerImpl implements DataSourceListener, Serializable {

		/**
		 * Type 0 and type 2 events pass the event's set to handleDataSet, and type 1 events pass
		 * it to refreshDataSet; any other type is ignored.
		 */
		public void dataSourceChanged(DataSourceEvent event) {
		    boolean flag = guard;
			switch (event.getType()) {
				case 0:
					dispatchDataSet(AbstractSourcedChartDataModel.this, event.getDataSet());
					if(!flag)
						break;
			    case 1:
		    		dispatchRefresh(AbstractSourcedChartDataModel.this, event.getDataSet());
		    		if(!flag)
		    			break;
				case 2:
		    		dispatchDataSet(AbstractSourcedChartDataModel.this, event.getDataSet());
		    		break;
			}
		}
	}

	public AbstractSourcedChartDataModel(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public void setDataSetName(String dataSetName) {
		// Setting the same name does nothing, and a new name re-runs the lookup; the stored name
		// must not be null, or this comparison throws.
		if (!this.dataSetName.equals(dataSetName)) {
			this.dataSetName = dataSetName;
			validate();
		}
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	/**
	 * Runs validate once, on the first read through a subclass getter, so a model that was only
	 * configured still resolves its data set.
	 */
	protected void checkInitialization() {
		if (!initialized) {
			initialized = true;
			validate();
		}
	}

	public void setDataSource(DataSource dataSource) {
		// The listener is detached from the old source so that source no longer pushes events to
		// this model. With a null new source, validate does nothing and the held set stays as it
		// was.
		if (this.dataSource != null)
			this.dataSource.removeDataSourceListener(dataSourceListener);
		this.dataSource = dataSource;
		if (this.dataSource != null)
			this.dataSource.addDataSourceListener(dataSourceListener);
		validate();
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * A newly announced set is adopted when none is held and its name matches. The held set is
	 * looked up again by name when its name no longer matches. It is re-applied when it is the
	 * held set and still matches.
	 */
	private void handleDataSet(DataSet dataSet) {
	    boolean flag = guard;
		if (this.dataSet == null && dataSet.getName().equals(dataSetName)) {
			updateDataSet(dataSet);
			if(!flag)
				return;
		}
		if (this.dataSet == dataSet && !dataSet.getName().equals(dataSetName)) {
			validate();
			if(!flag)
				return;
		}
		if (this.dataSet == dataSet && dataSet.getName().equals(dataSetName)) {
			updateDataSet(dataSet);
		}
	}

	/**
	 * Only the held set triggers a new lookup; refreshes of other sets are ignored.
	 */
	private void refreshDataSet(DataSet dataSet) {
		if (this.dataSet == dataSet)
			validate();
	}

	protected void validate() {
		if (dataSource != null) {
			// The found set may be null, which updateDataSet and the subclasses treat as no data.
			DataSet dataSet = dataSource.findDataSet(dataSetName);
			updateDataSet(dataSet);
		}
	}

	private void updateDataSet(DataSet dataSet) {
		// A change is fired when the data was complete before or after the swap; for example
		// incomplete before and incomplete after fires nothing.
		boolean oldState = isDataComplete();
		this.dataSet = dataSet;
		validateDataAvailability();
		boolean newState = isDataComplete();
		if (oldState || newState) fireModelChanged();
	}

	//
	// Subclassing.
	//

	protected abstract void validateDataAvailability();

	protected abstract boolean isAllDataAvailable();

	protected boolean isDataComplete() {
		if (dataSet != null && isAllDataAvailable())
			return true;
		else
			return false;
	}
	
	/**
	 * Static entry points the listener uses to reach the private handlers of the model it belongs
	 * to.
	 */
	static void dispatchDataSet(AbstractSourcedChartDataModel model, DataSet dataSet) {
		model.handleDataSet(dataSet);
    }
	static void dispatchRefresh(AbstractSourcedChartDataModel model,DataSet dataSet) {
		model.refreshDataSet(dataSet);
    }

    public static boolean guard;
}
