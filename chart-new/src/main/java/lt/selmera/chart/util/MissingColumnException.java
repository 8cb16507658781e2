package lt.selmera.chart.util;

import lt.selmera.chart.models.DataColumnType;

/**
 * A missing data column exception is thrown when an attempt is made to access
 * to an unexisting column from the data model
 * 
 */
public class MissingColumnException extends RuntimeException {

	/** specifies the serial id of this object */
	private static final long serialVersionUID = -1937636764992973429L;

	/**
	 * Constructs a new MissingColumnException
	 * 
	 * @param type
	 *            the DataColumnType that is the reason for the
	 *            MissingColumnException
	 */
	public MissingColumnException(DataColumnType type) {
		// The type is printed through string concatenation, so a null type reads "The null column
		// ...". The exception is unchecked, so callers need not declare it.
		super("The " + type + " column is missing in the data model");
	}
}
