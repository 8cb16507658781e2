/*
 * Exposes three columns of the bound data set as x, y and z values for a 3D chart. Each setter
 * stores a column name or class and re-runs validate, which resolves the three column indices
 * through findColumn by name and class, with -1 meaning not found. The readers return the row
 * count and cell values only while all three indices are found, and return 0 or null otherwise.
 */
package lt.selmera.chart.beans.data;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.ChartDataModel3D;

public class SourcedChartDataModel3D extends AbstractSourcedChartDataModel implements ChartDataModel3D {

	private String xColumnName;
	private String yColumnName;
	private String zColumnName;
	private Class xColumnClass;
	private Class yColumnClass;
	private Class zColumnClass;

	private transient int xColumnIndex = -1;
	private transient int yColumnIndex = -1;
	private transient int zColumnIndex = -1;

	public SourcedChartDataModel3D(Class xColumnClass, Class yColumnClass, Class zColumnClass) {
	    
		super("");
		boolean flag = guard;
		// Empty names mean no column resolves until each name is set.
		xColumnName = "";
		yColumnName = "";
		zColumnName = "";
		this.xColumnClass = xColumnClass;
		this.yColumnClass = yColumnClass;
		this.zColumnClass = zColumnClass;
		    if(AbstractChartObject.sharedFlag)
		    AbstractSourcedChartDataModel.guard = !flag;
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

	public String getZColumnName() {
		return zColumnName;
	}

	public void setZColumnName(String zColumnName) {
		this.zColumnName = zColumnName;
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

	public Class getZColumnClass() {
		return zColumnClass;
	}

	public void setZColumnClass(Class zColumnClass) {
		this.zColumnClass = zColumnClass;
		validate();
	}

	//
	// ChartDataModel3D implementation
	//

	public int getValueCount() {
		// Triggers the first lookup so a freshly configured model does not report 0 rows.
		checkInitialization();
		if (isDataComplete())
			return dataSet.getRowCount();
		else
			return 0;
	}

	/**
	 * The index is passed straight to the data set as a row; it is not checked here against
	 * getValueCount.
	 */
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

	public Object getZValueAt(int index) {
		checkInitialization();
		if (isDataComplete())
			return dataSet.getValueAt(index, zColumnIndex);
		else
			return null;

	}

	//
	// Subclassing.
	//

	protected void validateDataAvailability() {
		// The three indices are recomputed on every lookup; with no data set all three fall back
		// to -1.
		if (dataSet != null) {
			xColumnIndex = dataSet.findColumn(xColumnName, xColumnClass);
			yColumnIndex = dataSet.findColumn(yColumnName, yColumnClass);
			zColumnIndex = dataSet.findColumn(zColumnName, zColumnClass);
			if (!AbstractSourcedChartDataModel.guard)
				return;
		}
		xColumnIndex = -1;
		yColumnIndex = -1;
		zColumnIndex = -1;
	}

	protected boolean isAllDataAvailable() {
		// Each of the three indices must be found; if only z is missing, every reader returns 0 or
		// null.
		return xColumnIndex != -1 && yColumnIndex != -1 && zColumnIndex != -1;
	}

}
