package lt.selmera.data.binding;

import lt.selmera.chart.models.DataModel;

/**
 * DEPRECATED<br/>
 * A wrapper class for another data source that allows reading data
 * values in blocks by selected limits and filter conditions.
 * @deprecated
 */
@Deprecated
public class DataView extends DataSource implements Filterable
{
	private Integer dataLimit;
	private int startRecordIdx = 0;
	private String filterCondition;
	private DataSource dataSrc;
	
	/**
	 * Updates the data model. In this class this method is implemented in a special way: 
	 * it sets current view parameters to the data source (if it is {@link Filterable}) and then uses its data
	 * values reading method. Other data sources are ignored.
	 * 
	 * @param dataBinding The data binding object that defines mappings between a data source and
	 * 		address column names and data types etc.
	 * @param model The data model to be updated.
	 */
	@Override
	public void updateDataModel(DataBinding dataBinding, DataModel model)
	{
		if (dataSrc instanceof Filterable)
		{
			((Filterable)dataSrc).setFilterCondition(filterCondition);
			((Filterable)dataSrc).setLimit(dataLimit);
			((Filterable)dataSrc).setStartRecord(startRecordIdx);
			dataSrc.updateDataModel(dataBinding, model);
			return;
		}
	}
		
	public Integer getLimit()
	{
		return dataLimit;
	}
	
	public int getStartRecord()
	{
		return startRecordIdx;
	}
	
	public void setLimit(Integer newLimit)
	{
		if (newLimit != null && newLimit < 0) throw new IllegalArgumentException("Limit argument cannot be negative.");
		dataLimit = newLimit;
	}
	
	public void setStartRecord(int newStartRecordIdx)
	{
		if (newStartRecordIdx < 0) throw new IllegalArgumentException("Start record argument value cannot be negative.");
		startRecordIdx = newStartRecordIdx;
	}

	public String getFilterCondition()
	{
		return filterCondition;
	}
	
	public void setFilterCondition(String filterCondition)
	{
		this.filterCondition = filterCondition;
	}

	public DataSource getDataSource()
	{
		return dataSrc;
	}
	
	public void setDataSource(DataSource dataSource)
	{
		this.dataSrc = dataSource;
	}
}
