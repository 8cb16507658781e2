/*
 * Provides named data sets and lets listeners subscribe to their changes.
 */
package lt.selmera.data;

import java.util.Iterator;

public interface DataSource {
	Iterator getDataSets();

	DataSet findDataSet(String name);

	void addDataSourceListener(DataSourceListener listener);

	void removeDataSourceListener(DataSourceListener listener);
}
