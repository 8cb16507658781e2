/*
 * Called with each added, removed or changed data set event.
 */
package lt.selmera.data;

public interface DataSourceListener {
	void dataSourceChanged(DataSourceEvent evt);
}
