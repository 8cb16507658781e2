/*
 * Tag for a View component with no attributes, rendering itself.
 */
package lt.selmera.chart.xml.tags.ajax;

public class ViewTag extends BaseTag {
    public String getComponentType() {
        return "lt.selmera.chart.ajax.View";
    }

    public String getRendererType() {
        return null;
    }
}
