/*
 * Panel-reload tag for a ChartReload component that adds a downloadXML flag to the inherited event
 * and targets settings.
 */
package lt.selmera.chart.xml.tags.ajax;

import javax.faces.component.UIComponent;

public class ChartReloadTag extends PanelReloadTag {
    private String downloadXML;

    public void release() {
        super.release();
        this.downloadXML = null;
    }

    protected void setProperties(UIComponent component) {
        super.setProperties(component);

        // "TRUE" stores true and other text false; an expression is bound instead.
        setBooleanValue(this.downloadXML, "downloadXML", component);
    }

    public String getComponentType() {
        return "lt.selmera.chart.ajax.ChartReload";
    }

    public String getDownloadXML() {
        return this.downloadXML;
    }

    public void setDownloadXML(String downloadXML) {
        this.downloadXML = downloadXML;
    }
}
