package lt.selmera.chart.models;

/**
 * How a model's keys, or a legend's entries, are ordered.
 */
public enum SortDirection {
	ASCENDING, DESCENDING, UNSORTED;
}
