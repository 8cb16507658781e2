package lt.selmera.chart.mapper;

import java.util.Locale;

/**
 * The marks (ticks with labels) of an axis, in normalized axis coordinates.
 */
public interface AxisScale {

	int getMarkCount();

	/**
	 * Position of a mark on the axis, 0..1.
	 */
	double mapMark(int markPosition);

	/**
	 * The mark nearest to a position on the axis.
	 */
	int findNearestMark(double position);

	String getLabelAt(int markPosition);

	String getLabelAt(int markPosition, Locale locale);

	/**
	 * The scale of the minor ticks, or null.
	 */
	AxisScale getSubScale();

	/**
	 * Positions of the minor ticks after a mark.
	 */
	double[] mapMarkTicks(int tickIndex);
}
