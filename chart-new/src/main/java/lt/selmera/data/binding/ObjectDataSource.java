package lt.selmera.data.binding;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.StackedDataModel;

/**
 * Provides data values from a list of objects. 
 */
public class ObjectDataSource extends DataSource implements Filterable
{
	private Integer dataLimit;
	private int startRecordIdx = 0;
	private List<?> dataList;

	/**
	 * Advanced constructor.
	 * @param newDataList The list of objects. MUST be final type -- each object in the list must be of the same type.
	 * But all objects CAN be descendants of some common base type. Null values are not allowed.
	 * @exception IllegalArgumentException The new data list argument is null.
	 */
	public ObjectDataSource(List<?> newDataList)
	{
		if (newDataList == null) throw new IllegalArgumentException("Data list argument cannot be null.");
		dataList = newDataList;
	}
	
	/**
	 * Gets the data list.
	 * @return The data list.
	 */
	public List<?> getDataList()
	{
		return dataList;
	}

	/**
	 * Sets the data list.
	 * @param newDataList The new data list to be set. MUST be final type -- each object in the list must be of the same type.
	 * But all objects CAN be descendants of some common base type. Null values are not allowed.
	 * @exception IllegalArgumentException The new data list argument is null.
	 */
	public void setDataList(List<?> newDataList)
	{
		if (newDataList == null) throw new IllegalArgumentException("Data list argument cannot be null.");
		dataList = newDataList;
	}
	
	/**
	 * Updates the data model using the supplied data binding mappings and data reading method. 
	 * @param dataBinding The data binding object that defines mappings between a data source and
	 * 		address column names and data types etc.
	 * @param model The data model to be updated.
	 */
	@Override
	public void updateDataModel(DataBinding dataBinding, DataModel model)
	{
		if (dataList == null) return;
		
		List<DataMap> mappings = dataBinding.getMappings();
		ChartDataModel m = null;
		// get to the bottom model in stack (if it is a stack)
		if (model != null)
		{
			// if it is the data model itself
			if (model instanceof ChartDataModel)
			{
				((ChartDataModel)model).removeAll();
				m = (ChartDataModel)model;
			}
			// if stacked, get inner model
			else if (model instanceof StackedDataModel)
			{
				DataModel inner = ((StackedDataModel)model).getModel();
				// find suitable model in stack
				while(inner != null && inner instanceof StackedDataModel)
				{
					inner = ((StackedDataModel)inner).getModel();
				}
				// if something suitable found
				if (inner != null && inner instanceof ChartDataModel) 
				{
					((ChartDataModel)inner).removeAll();
					m = (ChartDataModel)inner;
				}
			}
		}
		if (m == null) return;

		Object obj;
		int len = dataList.size();
		if (dataLimit != null)
		{
			len = Math.min(len, startRecordIdx + dataLimit);
		}
		
		DataColumnType[] dataColTypes = generateColumnTypesFromMappings(mappings);
		for(int i=startRecordIdx; i<len; i++)
		{
			// obtain object - one row
			obj = dataList.get(i);
			Object[] row = new Object[mappings.size()];
			for (int j=0; j < mappings.size(); j++)
			{
				DataMap dm = mappings.get(j);
				Class<?> cls = obj.getClass();
				String fldName = dm.getSourceColumn().substring(0, 1).toUpperCase() + dm.getSourceColumn().substring(1);
				String getterName = "get" + fldName;
				// read the value through the public getter
				try
				{
					Method getter = cls.getMethod(getterName);
					if (Modifier.isPublic(getter.getModifiers()) == false)
					{
						Exception e = new Exception();
						throw e;
					}
					// get value
					row[j] = getter.invoke(obj);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
			m.add(dataColTypes, row);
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
		return null;
	}
	
	public void setFilterCondition(String filterCondition)
	{
		
	}
}
