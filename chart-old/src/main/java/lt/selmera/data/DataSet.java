package lt.selmera.data;

/**
 * Tabular data with named, typed columns, read and optionally written by row and column index.
 */
public interface DataSet {
	String getName();

	/**
	 * AbstractDataSet returns -1 when no column matches both the name and the class.
	 */
	int findColumn(String name, Class columnClass);

	int getRowCount();

	int getColumnCount();

	/**
	 * AbstractDataSet names columns A, B, ... Z, AA and so on.
	 */
	String getColumnName(int index);

	Class getColumnClass(int columnIndex);

	/**
	 * Returns true if the cell at <code>rowIndex</code> and
	 * <code>columnIndex</code>
	 * is editable.  Otherwise, <code>setValueAt</code> on the cell will not
	 * change the value of that cell.
	 *
	 * @param	rowIndex		the row whose value to be queried
	 * @param	columnIndex	the column whose value to be queried
	 * @return	true if the cell is editable
	 * @see #setValueAt
	 */
	boolean isCellEditable(int rowIndex, int columnIndex);

	/**
	 * Returns the value for the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.
	 *
	 * @param	rowIndex	the row whose value is to be queried
	 * @param	columnIndex 	the column whose value is to be queried
	 * @return	the value Object at the specified cell
	 */
	Object getValueAt(int rowIndex, int columnIndex);

	/**
	 * Sets the value in the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code> to <code>aValue</code>.
	 *
	 * @param	aValue		 the new value
	 * @param	rowIndex 	 the row whose value is to be changed
	 * @param	columnIndex 	 the column whose value is to be changed
	 * @see #getValueAt
	 * @see #isCellEditable
	 */
	void setValueAt(Object aValue, int rowIndex, int columnIndex);
}
