package lt.selmera.chart;

/**
 * The (x, y) list model of lt.selmera.chart.models under the name the older callers import.
 */
public class SimpleChartDataModel2D extends lt.selmera.chart.models.SimpleChartDataModel2D {

    public SimpleChartDataModel2D() {
        super();
    }

    public SimpleChartDataModel2D(Object[] valuesX, Object[] valuesY) {
        super(valuesX, valuesY);
    }
}
