package lt.selmera.chart.models;

import java.io.Serializable;

/**
 * Holds the validation and sorting settings. Subclasses decide how stacking, sort order and column
 * validation are actually checked.
 */
public abstract class AbstractModelValidator implements Serializable {

	private static final long serialVersionUID = 4097525288828440214L;

	/** Flag indicating if model is validated at all **/
	protected boolean validate = true;

	/** Sorting used to sort the model. **/
	protected boolean sortEnabled;

	/** If sorting is enabled, defines sort direction **/
	protected SortDirection sortDirection;
	
	/** the key type, if a re-sort is necessary **/
	protected DataColumnType keyType;

    /**
     * Defaults are sorting off, ascending direction and no key column chosen.
     */
    protected AbstractModelValidator() {
		sortEnabled = false;
		sortDirection = SortDirection.ASCENDING;
		keyType = null;
	}

	public abstract boolean isStackConsistent();

	public abstract boolean isSorted(DataColumnType columnId, SortDirection direction);

	public abstract void validate(DataColumnType columnId);

	/**
	 * Specify if the validation of the data is enabled. This is
	 * compulsory for some operations but can be switched off for performance
	 * reasons, if very large data model is used
	 *
	 * @param validate
	 *            - if the data should be validated by the data model itself
	 */
	public void setValidationEnabled(boolean validate) {
		// Only stores the flag. Whether validation is skipped depends on subclasses reading it.
		this.validate = validate;
	}

	/**
	 * Check if the validation is enabled on this data model. See
	 * {@link #setValidationEnabled(boolean)} for more information
	 *
	 * @return true - if the validation is enabled, false otherwise
	 */
	public boolean isValidationEnabled() {
		return this.validate;
	}

	/**
	 * Used for getting the sort direction of the data model.
	 *
	 * @return the sortDirection
	 */
	public SortDirection getSortDirection() {
		return sortDirection;
	}

	/**
	 * Used for setting the sort direction of the data model.
	 *
	 * @param sortDirection
	 *            the sort direction
	 */
	public void setSortDirection(SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}

	/**
	 * @return the sortEnabled
	 */
	public boolean isSortEnabled() {
		return sortEnabled;
	}

	/**
	 * After setting sortEnabled method to true, the data model will take care
	 * of sorting by KEYS.
	 *
	 * @param sortEnabled
	 *            specifies if the data model is sorted.
	 */
	public void setSortEnabled(boolean sortEnabled) {
		// Only stores the flag. Any sorting is done by code that reads it.
		this.sortEnabled = sortEnabled;
	}

	/**
	 * @return the keyComparatorType
	 */
	public DataColumnType getKeyType() {
		return keyType;
	}

	/**
	 * Used for setting the keyComparatorType of the data model.
	 *
	 * @param keyComparatorType
	 *            the key comparator type
	 */
	public void setKeyType(DataColumnType keyComparatorType) {
		// Null means no key column is chosen, which is the constructor default.
		this.keyType = keyComparatorType;
	}
	
	

}
