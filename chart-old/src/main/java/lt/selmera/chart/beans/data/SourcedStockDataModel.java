/*
 * Exposes five columns of the bound data set as stock samples: a time value plus open, close,
 * minimum and maximum prices. Each setter stores a column name or the time column's class and
 * re-runs validate. The four price columns are always looked up with Number as their class, so
 * only the time column's class is configurable. Price readers cast the cell to Number and return
 * its double value, or NaN while any of the five columns is missing.
 */
package lt.selmera.chart.beans.data;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.chart2D.StockDataModel;

public class SourcedStockDataModel extends AbstractSourcedChartDataModel implements StockDataModel {
	
	private String timeColumnName;
	private String openColumnName;
	private String closeColumnName;
	private String minColumnName;
	private String maxColumnName;
	/**
	 * The time column's class is the only column class callers choose.
	 */
	private Class timeColumnClass;

	private transient int timeColumnIndex = -1;
	private transient int openColumnIndex = -1;
	private transient int closeColumnIndex = -1;
	private transient int minColumnIndex = -1;
	private transient int maxColumnIndex = -1;
	
	public SourcedStockDataModel(Class timeColumnClass) {
		super("");
		boolean flag = guard;
		timeColumnName = "";
		openColumnName = "";
		closeColumnName = "";
		minColumnName = "";
		maxColumnName = "";
		this.timeColumnClass = timeColumnClass;
		    if(flag)
			AbstractChartObject.sharedFlag = !AbstractChartObject.sharedFlag;
	}

	public Class getTimeColumnClass() {
		return timeColumnClass;
	}

	public void setTimeColumnClass(Class timeColumnClass) {
		this.timeColumnClass = timeColumnClass;
		validate();
	}

	public String getTimeColumnName() {
		return timeColumnName;
	}

	public void setTimeColumnName(String timeColumnName) {
		this.timeColumnName = timeColumnName;
		validate();
	}

	public String getOpenColumnName() {
		return openColumnName;
	}

	public void setOpenColumnName(String openColumnName) {
		this.openColumnName = openColumnName;
		validate();
	}

	public String getCloseColumnName() {
		return closeColumnName;
	}

	public void setCloseColumnName(String closeColumnName) {
		this.closeColumnName = closeColumnName;
		validate();
	}

	public String getMinColumnName() {
		return minColumnName;
	}

	public void setMinColumnName(String minColumnName) {
		this.minColumnName = minColumnName;
		validate();
	}

	public String getMaxColumnName() {
		return maxColumnName;
	}

	public void setMaxColumnName(String maxColumnName) {
		this.maxColumnName = maxColumnName;
		validate();
	}

	//
	// StockDataModel implementation
	//

	public int getValueCount() {
		// Triggers the first lookup so a configured model reports its rows on first read.
		checkInitialization();
		if (isDataComplete())
			return dataSet.getRowCount();
		else
			return 0;
	}

	public Object getValueTime(int index) {
		checkInitialization();
		if (isDataComplete())
			return dataSet.getValueAt(index, timeColumnIndex);
		else
			return null;

	}

	/**
	 * The cast relies on the open column having been resolved with Number as its class; a null
	 * cell would throw here.
	 */
	public double getOpenValue(int index) {
		checkInitialization();
		if (isDataComplete())
			return ((Number) dataSet.getValueAt(index, openColumnIndex)).doubleValue();
		else
			return Double.NaN;
	}

	public double getCloseValue(int index) {
		checkInitialization();
		if (isDataComplete())
			return ((Number) dataSet.getValueAt(index, closeColumnIndex)).doubleValue();
		else
			return Double.NaN;
	}

	/**
	 * Returns NaN rather than 0 when data is incomplete, so a chart can tell missing prices from
	 * zero prices.
	 */
	public double getMinimumValue(int index) {
		checkInitialization();
		if (isDataComplete())
			return ((Number) dataSet.getValueAt(index, minColumnIndex)).doubleValue();
		else
			return Double.NaN;
	}

	public double getMaximumValue(int index) {
		checkInitialization();
		if (isDataComplete())
			return ((Number) dataSet.getValueAt(index, maxColumnIndex)).doubleValue();
		else
			return Double.NaN;
	}

	//
	// Subclassing.
	//

	protected void validateDataAvailability() {
		if (dataSet != null) {
			timeColumnIndex = dataSet.findColumn(timeColumnName, timeColumnClass);
			// The Number class is loaded on first use and cached in the static field, so the three
			// lookups that follow reuse it.
			openColumnIndex = dataSet.findColumn(openColumnName, numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass);
			closeColumnIndex = dataSet.findColumn(closeColumnName, numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass);
			minColumnIndex = dataSet.findColumn(minColumnName, numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass);
			maxColumnIndex = dataSet.findColumn(maxColumnName, numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass);
			if (!AbstractSourcedChartDataModel.guard)
				return;
		}
		// With no data set all five indices return to -1, which makes isAllDataAvailable false.
		timeColumnIndex = -1;
		openColumnIndex = -1;
		closeColumnIndex = -1;
		minColumnIndex = -1;
		maxColumnIndex = -1;
	}

	protected boolean isAllDataAvailable() {
		// All five columns must resolve; if any one is missing, every reader returns NaN, null or
		// 0.
		return timeColumnIndex != -1 && openColumnIndex != -1 && closeColumnIndex != -1 && minColumnIndex != -1
				&& maxColumnIndex != -1;
	}

	//
	// Internal.
	//

	static Class numberClass;

	/**
	 * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, so the lookup
	 * expressions above can call it inline without a try block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
