package lt.selmera.data.binding;

import lt.selmera.chart.AbstractChartSeries;

/**
 * DEPRECATED<br />
 * An abstract base type for charts.
 * @deprecated 
 */
@Deprecated
public abstract class AbstractChartSeriesEx extends AbstractChartSeries
{
    private static final long serialVersionUID = -1226395674614120535L;
    private DataSource dataSource;
    private DataBinding dataBinding;
    private Long dataRefreshInterval;
    private DataSourceCheckThread dataSourceThread;
    
	/**
	 * Gets the data source based on which the data model will be updated {@link DataBinding About data binding}.
	 * @return The current data source.
	 */
    public DataSource getDataSource()
    {
    	return dataSource;
    }
	
    /**
     * Sets the data source based on which the data model will be updated {@link DataBinding About data binding}.
     * @param newdataSource The new data source.
     */
    public void setDataSource(DataSource newdataSource)
    {
    	dataSource = newdataSource;
        startDataSourceChecking();
    }
    
	/**
	 * Gets the data binding {@link DataBinding About data binding}.
	 * @return The current data binding.
	 */
    public DataBinding getDataBinding()
    {
    	return dataBinding;
    }
	
    /**
     * Sets the data binding {@link DataBinding About data binding}.
     * @param newdataBinding The new data binding.
     */
    public void setDataBinding(DataBinding newdataBinding)
    {
    	dataBinding = newdataBinding;
        startDataSourceChecking();
    }
    
	/**
	 * Gets the interval at which the data model will refresh its data.
	 * @return The interval in milliseconds, or 0 while no interval is set.
	 */
    public long getDataRefreshInterval()
    {
    	return dataRefreshInterval == null ? 0 : dataRefreshInterval;
    }
	
    /**
     * Sets the interval at which the data model will refresh its data.
     * @param interval The interval in milliseconds.
     */
    public void setDataRefreshInterval(long interval)
    {
    	dataRefreshInterval = interval;
        startDataSourceChecking();
    }
    
	private void startDataSourceChecking()
	{
		if (dataSource == null || dataBinding == null || dataRefreshInterval == null)
		{
			if (dataSourceThread != null && dataSourceThread.isAlive())
			{
				dataSourceThread.stopListening();
				dataSourceThread = null;
			}
			return;
		}
		if (dataSourceThread != null && dataSourceThread.isAlive())
		{
			 dataSourceThread.stopListening();
			 dataSourceThread = null;
		}
		dataSourceThread = new DataSourceCheckThread();
		dataSourceThread.setDaemon(true);
		dataSourceThread.start();
	}
	
	class DataSourceCheckThread extends Thread
	{
	    protected boolean stopListening = false;

	    public void stopListening()
	    {
	        stopListening = true;
	    }
	    
		@Override
		public synchronized void run()
		{
		    while (!stopListening)
            {
                try
		        {
                    try
                    {
                        getDataSource().updateDataModel(getDataBinding(), getDataModel());
                    }
                    finally
                    {
                        // a failed update waits too before the next try
                        wait(dataRefreshInterval);
                    }
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
            }
		}
	}
}
