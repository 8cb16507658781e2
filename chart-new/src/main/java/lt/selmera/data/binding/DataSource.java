package lt.selmera.data.binding;

import java.util.Arrays;
import java.util.List;

import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;

/**
 * Defines a data source value reading methods.
 */
public abstract class DataSource
{
	/**
	 * Updates the data model using the supplied data binding mappings and data reading method. 
	 * @param dataBinding The data binding object that defines mappings between a data source and
	 * 		address column names and data types etc.
	 * @param model The data model to be updated.
	 */
	public abstract void updateDataModel(DataBinding dataBinding, DataModel model);

	private int findUnusedColumnType(DataColumnType pref, boolean[] used)
	{
		// take ordinal
		int retNum = pref == null ? 0 : pref.ordinal(); 
		// check if used
		if (used[retNum] == false) return retNum;
		// get any free col - no preference
		int lenth = used.length;
		for (int i=0; i<lenth; i++)
		{
			if (used[i] == false) return i;
		}
		// all used - return extra
		return DataColumnType.EXTRA.ordinal();
	}
	
	protected DataColumnType[] generateColumnTypesFromMappings(List<DataMap> maps)
	{
		boolean[] used = new boolean[DataColumnType.values().length];
		Arrays.fill(used, false);
		int count = maps.size();
		DataColumnType[] map = new DataColumnType[count];
		int n;
		for (int i=0; i<count; i++)
		{
			// in mapping order, each takes its preferred type or the first free one
			n = findUnusedColumnType(maps.get(i).getModelColumn(), used);
			map[i] = lt.selmera.chart.models.DataColumnType.values()[n];
			used[n] = true;
		}
		return map;
	}
}
