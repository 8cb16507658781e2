/*
 * JSF tag handler that creates an axis-label component and passes five string attributes onto it:
 * font, color, size, style and rotateangle. The JSF tag machinery calls the setters first, then
 * setProperties, and finally release. Values are copied as raw strings, without any parsing here.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class AxisLabelTag extends UIComponentTag {
    private String font = null;
    private String color = null;
    private String size = null;
    private String style = null;
    private String rotateangle = null;

    public String getComponentType() {
        return "lt.selmera.chart.AxisLabel";
    }

    /**
     * A null renderer type makes the component render itself rather than through a separate
     * renderer.
     */
    public String getRendererType() {
        return null;
    }

    /**
     * Only attributes given on the tag are copied, so an omitted one adds no key and leaves any
     * value the component already holds.
     */
    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        if (this.font != null) {
            component.getAttributes().put("font", this.font);
        }
        if (this.color != null) {
            component.getAttributes().put("color", this.color);
        }
        if (this.size != null) {
            component.getAttributes().put("size", this.size);
        }
        if (this.style != null) {
            component.getAttributes().put("style", this.style);
        }
        if (this.rotateangle != null) {
            component.getAttributes().put("rotateangle", this.rotateangle);
        }
    }

    /**
     * Resets every field to null so that a pooled handler reused for another tag carries no values
     * over.
     */
    public void release() {
        super.release();
        this.font = null;
        this.color = null;
        this.size = null;
        this.style = null;
        this.rotateangle = null;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getFont() {
        return this.font;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return this.size;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return this.style;
    }

    public void setRotateangle(String rotateangle) {
        this.rotateangle = rotateangle;
    }

    public String getRotateangle() {
        return this.rotateangle;
    }
}
