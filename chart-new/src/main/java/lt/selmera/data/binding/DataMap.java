package lt.selmera.data.binding;

import lt.selmera.chart.models.DataColumnType;

/**
 * Defines a field map.
 */
public class DataMap
{
	private String sourceColumn;
	private ColumnType dataType;
	private DataColumnType modelColumn;
		
	/**
	 * Gets the name of the source data column to map from.
	 * @return The name of the column.
	 */
	public String getSourceColumn()
	{
		return sourceColumn;
	}
	
	/**
	 * Sets the name of the source data column to map from.
	 * @param sourceColumn The name of the column.
	 */
	public void setSourceColumn(String sourceColumn)
	{
		this.sourceColumn = sourceColumn;
	}
	
	/**
	 * Gets the type of value this data column hold.
	 * @return Datatype.
	 */
	public ColumnType getDataType()
	{
		return dataType;
	}
	
	/**
	 * Sets the type of value this data column hold.
	 * @param dataType Datatype.
	 */
	public void setDataType(ColumnType dataType)
	{
		this.dataType = dataType;
	}
	
	/**
	 * Gets the type of column in the internal data model.
	 * @return Data model column type.
	 */
	public DataColumnType getModelColumn()
	{
		return modelColumn;
	}
	
	/**
	 * Sets the type of column in the internal data model.
	 * @param modelColumn Data model column type.
	 */
	public void setModelColumn(DataColumnType modelColumn)
	{
		this.modelColumn = modelColumn;
	}
}
