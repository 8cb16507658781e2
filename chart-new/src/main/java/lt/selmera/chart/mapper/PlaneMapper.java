package lt.selmera.chart.mapper;

import lt.selmera.math.geom.GeneralPoint;

/**
 * Joins the values two axis mappers give into one point of the chart plane.
 */
public interface PlaneMapper {

	GeneralPoint map(double x, double y);

	/**
	 * Writes the point into pt and returns it.
	 */
	GeneralPoint map(double x, double y, GeneralPoint pt);
}
