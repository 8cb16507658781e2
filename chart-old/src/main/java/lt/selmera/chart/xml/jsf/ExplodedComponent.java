/*
 * Holds an explode radius as text in the JSF state helper, so it is saved and restored with the
 * component state without a saveState of its own.
 */
package lt.selmera.chart.xml.jsf;

/**
 * The explode radius of a pie or doughnut series.
 */
public class ExplodedComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.Exploded";

    public ExplodedComponent() {
        setRendererType(null);
    }

    public Object getDescription() {
        return "ExplodedComponent " + getRadius();
    }

    public String getRadius() {
        return (String) getStateHelper().get("radius");
    }

    public void setRadius(String radius) {
        getStateHelper().put("radius", radius);
    }
}
