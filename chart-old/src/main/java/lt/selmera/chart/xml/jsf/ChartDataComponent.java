package lt.selmera.chart.xml.jsf;

/**
 * The chart data of a chart: holds the series, categories, labels, spacing and separator.
 */
public class ChartDataComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.ChartData";

    public ChartDataComponent() {
        setRendererType(null);
    }

    public Object getDescription() {
        return "ChartDataComponent";
    }

    public String getDateformat() {
        return (String) getStateHelper().get("dateformat");
    }

    public void setDateformat(String dateformat) {
        getStateHelper().put("dateformat", dateformat);
    }
}
