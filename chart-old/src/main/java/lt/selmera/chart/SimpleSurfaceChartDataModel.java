package lt.selmera.chart;

/**
 * The matrix surface model of lt.selmera.chart.models under the name the older callers import.
 */
public class SimpleSurfaceChartDataModel extends lt.selmera.chart.models.SimpleSurfaceChartDataModel {

    public SimpleSurfaceChartDataModel(Matrix matrix) {
        super(matrix);
    }
}
