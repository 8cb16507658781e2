package lt.selmera.chart.xml.jsf;

/**
 * Holds the category components of the chart data.
 */
public class CategoriesComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.Categories";

    public CategoriesComponent() {
        setRendererType(null);
    }

    public Object getDescription() {
        return "CategoriesComponent";
    }
}
