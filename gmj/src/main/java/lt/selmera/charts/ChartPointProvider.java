package lt.selmera.charts;

/**
 * The points of a series.
 */
public interface ChartPointProvider {
    ChartPoint point(int index);

    int pointCount();
}
