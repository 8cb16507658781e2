package lt.selmera.chart.xml.jsf;

/**
 * Holds the X, Y and Z axis components of a chart.
 */
public class AxisComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.Axis";

    public AxisComponent() {
        setRendererType(null);
    }

    public Object getDescription() {
        return "AxisComponent";
    }
}
