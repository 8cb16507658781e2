package lt.selmera.data.binding;

/**
 * A data source that can hand on only part of its records: those matching a condition, from a
 * start record, up to a limit.
 */
public interface Filterable {
	void setFilterCondition(String filterCondition);

	/**
	 * The most records to read, or null for all.
	 */
	void setLimit(Integer limit);

	void setStartRecord(int startRecord);

	String getFilterCondition();

	Integer getLimit();

	int getStartRecord();
}
