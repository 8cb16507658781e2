package lt.selmera.chart;

/**
 * Maps two normalized axis values (each 0..1) to a normalized point of a plane.
 */
public interface PlaneMapper {

    NormalizedPoint map(double x, double y);

    NormalizedPoint map(double x, double y, NormalizedPoint result);
}
