package lt.selmera.chart.mapper;

/**
 * The visible part of an axis mapper's range, which zooming and scrolling move.
 */
public interface AxisMapperRange extends Range<Double> {

	void addListener(AxisMapperRangeListener listener);

	void removeListener(AxisMapperRangeListener listener);

	boolean isAdjusting();

	/**
	 * Marks a series of changes (a drag) as going on or finished.
	 */
	void setIsAdjusting(boolean value);

	/**
	 * False when the range is as narrow as it may get.
	 */
	boolean isMoreZoomAvailable();

	void setMinimum(double min);

	void setExtent(double extent);

	void setRange(double min, double max);
}
