/*
 * JSF tag handler for a single category component; it copies the name attribute onto the component
 * when the tag gives one.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class CategoryTag extends UIComponentTag {
    private String name = null;

    public String getComponentType() {
        return "lt.selmera.chart.Category";
    }

    public String getRendererType() {
        return null;
    }

    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        if (this.name != null) {
            component.getAttributes().put("name", this.name);
        }
    }

    /**
     * Clears the name through its setter so that a reused handler does not repeat the previous
     * category's name.
     */
    public void release() {
        super.release();
        setName(null);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
