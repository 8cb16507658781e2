/*
 * JSF tag handler that only names the categories component type; it has no attributes and no
 * renderer.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.webapp.UIComponentTag;

public class CategoriesTag extends UIComponentTag {
    public String getComponentType() {
        return "lt.selmera.chart.Categories";
    }

    public String getRendererType() {
        return null;
    }
}
