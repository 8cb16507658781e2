package lt.selmera.chart.xml.jsf;

import lt.selmera.chart.xml.objects.Chart;
import lt.selmera.util.ParseUtil;

/**
 * One chart of a view: its type, place, size and background. Its children describe the
 * chart data, axes, legend, title, notes and grid.
 */
public class ChartComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.Chart";

    private Chart chart = null;

    public ChartComponent() {
        setRendererType(null);
    }

    public Object getDescription() {
        return "ChartComponent " + getAttributes().get("type");
    }

    /**
     * Returns the chart built from the tag attributes.
     *
     * @param rebuild if true a new chart is built, else the one built before is returned
     * @return the chart
     */
    public Chart getChart(boolean rebuild) {
        if (chart == null || rebuild) {
            chart = new Chart();
            String value;
            if ((value = attribute("type")) != null)
                chart.setType(value);
            if ((value = attribute("top")) != null)
                chart.setTop(ParseUtil.parseInteger(value));
            if ((value = attribute("left")) != null)
                chart.setLeft(ParseUtil.parseInteger(value));
            if ((value = attribute("width")) != null)
                chart.setWidth(ParseUtil.parseInteger(value));
            if ((value = attribute("height")) != null)
                chart.setHeight(ParseUtil.parseInteger(value));
            if ((value = attribute("bgcolor")) != null)
                chart.setBgcolor(value);
            if ((value = attribute("bgimage")) != null)
                chart.setBgimage(value);
            if ((value = attribute("fillstyle")) != null)
                chart.setFillstyle(value);
            if ((value = attribute("bgcolor2")) != null)
                chart.setBgcolor2(value);
        }
        return chart;
    }

    private String attribute(String name) {
        Object value = getAttributes().get(name);
        return value == null ? null : value.toString();
    }
}
