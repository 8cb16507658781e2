package lt.selmera.chart.xml.jsf;

/**
 * An element of a chart description on a JSF page: the view and the components that describe
 * its charts.
 */
public interface ChartElement {

    /**
     * @return a short description of the element
     */
    Object getDescription();
}
