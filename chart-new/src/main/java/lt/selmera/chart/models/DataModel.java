package lt.selmera.chart.models;

/**
 * Data of a series, addressed as an array (ArrayDataModel) or a matrix (MatrixDataModel).
 */
public interface DataModel {

	DataModelDimensions getAddressDimensions();

	/**
	 * Number of value columns per point.
	 */
	int getValuesInPoint();

	/**
	 * This model as an array model, or null when it is a matrix.
	 */
	ArrayDataModel castToArray();

	/**
	 * This model as a matrix model, or null when it is an array.
	 */
	MatrixDataModel castToMatrix();

	boolean hasColumn(DataColumnType type);

	void addListener(ChartDataModelListener listener);

	void removeListener(ChartDataModelListener listener);

	void dispose();
}
