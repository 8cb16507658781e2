package lt.selmera.chart.models;

/**
 * Data addressed by point index and column.
 */
public interface ArrayDataModel extends DataModel {

	int getPointCount();

	Object getValueAt(DataColumnType column, int pointIndex);

	void setValueAt(DataColumnType column, int pointIndex, Object value);
}
