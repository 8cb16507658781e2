/*
 * Keeps one category name in the component's state helper, so JSF saves and restores it with the
 * view.
 */
package lt.selmera.chart.xml.jsf;

/**
 * One category name of the chart data.
 */
public class CategoryComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.Category";

    public CategoryComponent() {
        setRendererType(null);
    }

    public Object getDescription() {
        return "CategoryComponent " + getName();
    }

    /**
     * Returns null when no name was set, so the description then reads "CategoryComponent null".
     */
    public String getName() {
        return (String) getStateHelper().get("name");
    }

    public void setName(String name) {
        getStateHelper().put("name", name);
    }
}
