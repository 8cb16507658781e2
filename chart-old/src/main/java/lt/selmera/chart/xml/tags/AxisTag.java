/*
 * JSF tag handler for an axis component. It copies its single gridcolor string onto the component
 * when that attribute is given, and clears it in release so a reused handler starts empty. It
 * names no renderer, so the component renders itself.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class AxisTag extends UIComponentTag {
    private String gridcolor = null;

    public String getComponentType() {
        return "lt.selmera.chart.Axis";
    }

    public String getRendererType() {
        return null;
    }

    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        if (this.gridcolor != null) {
            component.getAttributes().put("gridcolor", this.gridcolor);
        }
    }

    public void release() {
        super.release();
        this.gridcolor = null;
    }

    public void setGridcolor(String gridcolor) {
        this.gridcolor = gridcolor;
    }

    public String getGridcolor() {
        return this.gridcolor;
    }
}
