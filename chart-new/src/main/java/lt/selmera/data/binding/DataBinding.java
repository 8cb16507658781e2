package lt.selmera.data.binding;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.models.DataColumnType;

/**
 * Defines how source data will be mapped to a chart's data model.
 */
public class DataBinding
{
	private String table;
	private ArrayList<DataMap> mappings;
	
	/** Default constructor. Initializes internal list. */
	public DataBinding()
	{
		mappings = new ArrayList<DataMap>();
	}
	
	/**
	 * Advanced constructor.
	 * @param table The name of the table to bind from.
	 */
	public DataBinding(String table)
	{
		this();
		this.setTable(table);
	}
	
	/**
	 * Gets the name of the table to bind from (serves only as additional info or is used in the process 
	 * of creating the query string).
	 * @return The name of the table.
	 */
	public String getTable()
	{
		return table;
	}

	/**
	 * Sets the name of the table to bind from.
	 * @param table The name of the table.
	 */
	public void setTable(String table)
	{
		this.table = table;
	}

	/**
	 * Adds field map. If a chart data model column type has not been specified, it will be detected 
	 * automatically when the binding's mappings are used to generate internal model's data columns structure.
	 * @param column The name of the source data column to map from.
	 * @param dataType Specifies the type of value this column has.
	 */
	public void addMapping(String column, ColumnType dataType)
	{
		DataMap dm = new DataMap();
		dm.setSourceColumn(column);
		dm.setDataType(dataType);
		mappings.add(dm);
	}

	/**
	 * Adds field map.
	 * @param column The name of the source data column to map from.
	 * @param dataType Specifies the type of value this column has.
	 * @param modelColumnType Specifies the preferred type of column in the internal data model. If it's 
	 * 		already taken by another mapping, a free column type will be chosen automatically.
	 */
	public void addMapping(String column, ColumnType dataType, DataColumnType modelColumnType)
	{
		DataMap dm = new DataMap();
		dm.setSourceColumn(column);
		dm.setDataType(dataType);
		dm.setModelColumn(modelColumnType);
		mappings.add(dm);
	}

	/**
	 * Adds field map.
	 * @param column The name of the source data column to map from.
	 */
	public void addMapping(String column)
	{
		DataMap dm = new DataMap();
		dm.setSourceColumn(column);
		mappings.add(dm);
	}
	
	/**
	 * Gets field mappings.
	 * @return List of mappings.
	 */
	public List<DataMap> getMappings()
	{
		return mappings;
	}
}
