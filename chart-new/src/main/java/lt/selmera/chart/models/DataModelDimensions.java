package lt.selmera.chart.models;

/**
 * Whether a data model is addressed by point (array) or by row and column (matrix).
 */
public enum DataModelDimensions {
	ARRAY, MATRIX;
}
