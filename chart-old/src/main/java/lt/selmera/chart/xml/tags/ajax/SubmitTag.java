/*
 * PanelReloadTag with the same attributes, creating a Submit component.
 */
package lt.selmera.chart.xml.tags.ajax;

public class SubmitTag extends PanelReloadTag {
    public String getComponentType() {
        return "lt.selmera.chart.ajax.Submit";
    }
}
