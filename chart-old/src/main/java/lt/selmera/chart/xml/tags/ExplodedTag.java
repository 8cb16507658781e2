/*
 * JSF tag handler for the exploded component. Its single radius attribute is read through the
 * getter and copied onto the component as a string when set, then cleared in release so a reused
 * handler starts empty.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class ExplodedTag extends UIComponentTag {
    private String radius = null;

    public String getComponentType() {
        return "lt.selmera.chart.Exploded";
    }

    public String getRendererType() {
        return null;
    }

    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        if (getRadius() != null) {
            component.getAttributes().put("radius", getRadius());
        }
    }

    public void release() {
        super.release();
        setRadius(null);
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getRadius() {
        return this.radius;
    }
}
