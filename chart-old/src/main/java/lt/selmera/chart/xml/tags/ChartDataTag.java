/*
 * JSF tag handler for the chart data component; its only attribute, dateformat, is copied as a raw
 * string when present.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class ChartDataTag extends UIComponentTag {
    private String dateformat = null;

    public String getComponentType() {
        return "lt.selmera.chart.ChartData";
    }

    public String getRendererType() {
        return null;
    }

    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        if (this.dateformat != null) {
            component.getAttributes().put("dateformat", this.dateformat);
        }
    }

    /**
     * Resetting dateformat to null means a reused handler omits the key, so no stale format
     * reaches the next component.
     */
    public void release() {
        super.release();
        setDateformat(null);
    }

    public String getDateformat() {
        return this.dateformat;
    }

    public void setDateformat(String dateformat) {
        this.dateformat = dateformat;
    }
}
