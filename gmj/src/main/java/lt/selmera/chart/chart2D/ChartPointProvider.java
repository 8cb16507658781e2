package lt.selmera.chart.chart2D;

/**
 * The points of a series, and the listeners told when points are added or changed.
 */
public interface ChartPointProvider {
    ChartPoint point(int index);

    int pointCount();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    public interface Listener {
	void pointAdded(ChartPointProvider provider, ChartPoint point);

	void pointsChanged(ChartPointProvider provider);
    }
}
