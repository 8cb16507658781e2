package lt.selmera.chart.xml.jsf;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;

/**
 * Base of the components that describe a chart (chart data, series, axes, legend, titles...).
 * They only carry the attributes of their tags: {@link ViewComponent} reads them into the
 * chart objects when it builds its charts. So they write no markup and decode nothing,
 * whatever renderer type their tag names.
 */
public abstract class AbstractChartComponent extends UIOutput implements ChartElement {

    /**
     * @return the attributes set on this component, as strings
     */
    public Properties getProperties() {
        Properties properties = new Properties();
        for (Iterator it = getAttributes().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey() != null && entry.getValue() != null) {
                properties.setProperty(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        return properties;
    }

    public boolean getRendersChildren() {
        return true;
    }

    public void decode(FacesContext context) {
    }

    public void encodeBegin(FacesContext context) {
    }

    public void encodeChildren(FacesContext context) {
    }

    public void encodeEnd(FacesContext context) {
    }
}
