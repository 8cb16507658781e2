package lt.selmera.chart;

/**
 * Maps two normalized axis positions onto a point of the chart plane.
 */
public interface PlainMapper {
    NormalizedPoint map(double x, double y);

    /**
     * Fills and returns the given point instead of making one.
     */
    NormalizedPoint map(double x, double y, NormalizedPoint point);
}
