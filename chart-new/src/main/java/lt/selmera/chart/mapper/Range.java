package lt.selmera.chart.mapper;

/**
 * A closed range of values.
 */
public interface Range<T> {
	T getMinimum();

	T getMaximum();
}
