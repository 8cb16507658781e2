package lt.selmera.chart.beans.data;

import lt.selmera.chart.ChartDataModel;
import lt.selmera.data.DataSource;

/**
 * The SourcedChartDataModel interface is the base interface for all data models
 * that are based on a specified DataSet contained in a DataSource.
 *
 *
 */
public interface SourcedChartDataModel extends ChartDataModel {

	/**
	 * The shown implementations move their listener to this source and look the data set up again.
	 */
	public void setDataSource(DataSource dataSource);

}
