package lt.selmera.chart;

/**
 * A point in the normalized space of a chart, before projection to pixels.
 */
public interface NormalizedPoint {
}
