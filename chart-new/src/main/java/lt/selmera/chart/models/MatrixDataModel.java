package lt.selmera.chart.models;

/**
 * Data addressed by row, column and value column.
 */
public interface MatrixDataModel extends DataModel {

	int getPointCount(MatrixDimensions dimension);

	Object getValueAt(DataColumnType column, int row, int col);

	void setValueAt(DataColumnType column, int row, int col, Object value);
}
