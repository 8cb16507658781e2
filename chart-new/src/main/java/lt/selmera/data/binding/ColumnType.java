package lt.selmera.data.binding;

/**
 * The type a data source converts a column's values to.
 */
public enum ColumnType {
	BOOLEAN, INTEGER, DOUBLE, STRING, DATETIME;
}
