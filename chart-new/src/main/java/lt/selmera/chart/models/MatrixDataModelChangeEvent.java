/*
 * The shorter constructors all delegate to the six-argument one, which fills -1 for no column and
 * null for no snapshot.
 */
package lt.selmera.chart.models;

/**
 * A change of the rows first..last (in one column, or in all when column is -1) of a matrix
 * model, with the values they had before.
 */
public class MatrixDataModelChangeEvent extends DataModelChangeEvent {
	private static final long serialVersionUID = 1L;

	private final int firstRow;
	private final int lastRow;
	private final int column;
	private final Object[] oldValues;

	public MatrixDataModelChangeEvent(Object source, DataModelEvent type, int firstRow, int lastRow) {
		// ChartDataModel fires this for adds and removeAll. An empty removeAll gives rows 0..-1.
		this(source, type, firstRow, lastRow, -1, null);
	}

	public MatrixDataModelChangeEvent(Object source, DataModelEvent type, int firstRow, int lastRow, int column) {
		// ChartDataModel's matrix setValueAt passes its point as both rows and its value index as
		// column, with no snapshot.
		this(source, type, firstRow, lastRow, column, null);
	}

	public MatrixDataModelChangeEvent(Object source, DataModelEvent type, int firstRow, int lastRow,
			Object[] oldValues) {
		// ChartDataModel's remove uses this, with one old value per column list.
		this(source, type, firstRow, lastRow, -1, oldValues);
	}

	public MatrixDataModelChangeEvent(Object source, DataModelEvent type, int firstRow, int lastRow, int column,
			Object[] oldValues) {
		super(source, type);
		this.firstRow = firstRow;
		this.lastRow = lastRow;
		this.column = column;
		this.oldValues = oldValues;
	}

	public int getFirstRow() {
		return firstRow;
	}

	public int getLastRow() {
		return lastRow;
	}

	public int getColumn() {
		return column;
	}

	public Object[] getOldValues() {
		return oldValues;
	}
}
