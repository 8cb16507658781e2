/*
 * Exposes two columns of the bound data set as x and y values for a 2D chart. Each setter stores a
 * column name or class and re-runs validate, which resolves both column indices by name and class
 * through findColumn, with -1 meaning not found. The readers return the row count and the cell
 * values only while both indices are found, and return 0 or null otherwise.
 */
package lt.selmera.chart.beans.data;

import lt.selmera.chart.ChartDataModel2D;

public class SourcedChartDataModel2D extends AbstractSourcedChartDataModel implements ChartDataModel2D {

	private String xColumnName;
	private String yColumnName;
	private Class xColumnClass;
	private Class yColumnClass;

	private transient int xColumnIndex = -1;
	private transient int yColumnIndex = -1;

	public SourcedChartDataModel2D(Class xColumnClass, Class yColumnClass) {
		// Names start empty, so no column resolves until the setters are called.
		super("");
		xColumnName = "";
		yColumnName = "";
		this.xColumnClass = xColumnClass;
		this.yColumnClass = yColumnClass;
	}

	public String getXColumnName() {
		return xColumnName;
	}

	public void setXColumnName(String xColumnName) {
		this.xColumnName = xColumnName;
		validate();
	}

	public String getYColumnName() {
		return yColumnName;
	}

	public void setYColumnName(String yColumnName) {
		this.yColumnName = yColumnName;
		validate();
	}

	public Class getXColumnClass() {
		return xColumnClass;
	}

	public void setXColumnClass(Class xColumnClass) {
		this.xColumnClass = xColumnClass;
		validate();
	}

	public Class getYColumnClass() {
		return yColumnClass;
	}

	public void setYColumnClass(Class yColumnClass) {
		this.yColumnClass = yColumnClass;
		validate();
	}

	//
	// ChartDataModel2D implementation.
	//

	public int getValueCount() {
		// The lookup must run before isDataComplete, or a never-validated model reports 0 rows.
		checkInitialization();
		if (isDataComplete())
			return dataSet.getRowCount();
		else
			return 0;
	}

	public Object getXValueAt(int index) {
		checkInitialization();
		if (isDataComplete())
			return dataSet.getValueAt(index, xColumnIndex);
		else
			return null;
	}

	public Object getYValueAt(int index) {
		checkInitialization();
		if (isDataComplete())
			return dataSet.getValueAt(index, yColumnIndex);
		else
			return null;
	}

	//
	// Subclassing.
	//

	protected void validateDataAvailability() {
		// Both indices are recomputed on every lookup; with no data set they fall back to -1.
		if (dataSet != null) {
			xColumnIndex = dataSet.findColumn(xColumnName, xColumnClass);
			yColumnIndex = dataSet.findColumn(yColumnName, yColumnClass);
			if (!AbstractSourcedChartDataModel.guard)
				return;
		}
		xColumnIndex = -1;
		yColumnIndex = -1;
	}

	protected boolean isAllDataAvailable() {
		// A single missing column makes the whole model incomplete, so every reader returns its
		// empty value.
		return xColumnIndex != -1 && yColumnIndex != -1;
	}

}
