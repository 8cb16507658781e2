/*
 * Reports that one data set was added, removed or changed. The type holds one of the three
 * constants, and the source is handed to EventObject.
 */
package lt.selmera.data;

import java.util.EventObject;

public class DataSourceEvent extends EventObject {
	private DataSource source;
	private DataSet dataSet;
	private int type;

	public final static int ADDED = 0;
	public final static int REMOVED = 1;
	public final static int CHANGED = 2;

	public DataSourceEvent(DataSource source, DataSet dataSet, int type) {
		super(source);
		this.dataSet = dataSet;
		this.type = type;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public int getType() {
		return type;
	}

}
