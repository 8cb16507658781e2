package lt.selmera.chart;

/**
 * Data shown by a chart series. Listeners hear of every change.
 */
public interface ChartDataModel {

    void addListener(ChartDataModelListener listener);

    void removeListener(ChartDataModelListener listener);
}
