package lt.selmera.data;

public abstract class AbstractDataSet implements DataSet {
	public abstract Object getValueAt(int row, int column);

	public abstract int getRowCount();

	public abstract int getColumnCount();

	public abstract String getName();

	/**
	 * Names columns like a spreadsheet: 0 gives A, 25 gives Z, 26 gives AA and 27 gives AB. A
	 * negative index gives "".
	 */
	public String getColumnName(int index) {
		String result = "";
		int value = index;

		while (value >= 0) {
			result = (char) ((char) (value % 26) + 'A') + result;
			value = value / 26 - 1;
		}
		return result;
	}

	/**
	 * Returns the first column whose name matches and whose class can be assigned to columnClass.
	 * Returns -1 if no column matches.
	 */
	public int findColumn(String name, Class columnClass) {
		for (int i = 0; i < getColumnCount(); i++)
			if (getColumnName(i).equals(name))
				if (columnClass.isAssignableFrom(getColumnClass(i)))
					return i;
		return -1;
	}

	static Class objectClass;

	/**
	 * A missing class is rethrown as NoClassDefFoundError, which is an Error rather than a checked
	 * exception.
	 */
	static Class loadClass(final String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public Class getColumnClass(int columnIndex) {
		return objectClass == null
			? (objectClass = loadClass("java.lang.Object"))
			: objectClass;
	}
	
	/**
	 * By default the cells are not editable, so this method
	 * should be overriden to provide custom behaviour.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	/**
	 * By default no value is set, use this method to define custom behaviour.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {}
}
