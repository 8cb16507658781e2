/*
 * JSF tag handler that creates an axis-title component and copies up to eight string attributes
 * onto it: the title text, font settings, alignment and position. It follows the usual tag life
 * cycle: setters first, then setProperties when the component is created, then release.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class AxisTitleTag extends UIComponentTag {
    private String title = null;
    private String font = null;
    private String color = null;
    private String size = null;
    private String style = null;
    private String halign = null;
    private String valign = null;
    private String position = null;

    public String getComponentType() {
        return "lt.selmera.chart.AxisTitle";
    }

    /**
     * With no renderer type, the component draws itself.
     */
    public String getRendererType() {
        return null;
    }

    /**
     * Each attribute is put into the component's attribute map only when the tag supplied it. For
     * example, a tag with just title and halign adds those two keys and nothing else, so any
     * values the component already holds for the other keys survive.
     */
    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        if (this.title != null) {
            component.getAttributes().put("title", this.title);
        }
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
        if (this.halign != null) {
            component.getAttributes().put("halign", this.halign);
        }
        if (this.valign != null) {
            component.getAttributes().put("valign", this.valign);
        }
        if (this.position != null) {
            component.getAttributes().put("position", this.position);
        }
    }

    /**
     * All eight fields return to null so that a handler reused for another tag starts with no
     * values; any new field needs the same reset.
     */
    public void release() {
        super.release();
        this.title = null;
        this.font = null;
        this.color = null;
        this.size = null;
        this.style = null;
        this.halign = null;
        this.valign = null;
        this.position = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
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

    public void setHalign(String halign) {
        this.halign = halign;
    }

    public String getHalign() {
        return this.halign;
    }

    public void setValign(String valign) {
        this.valign = valign;
    }

    public String getValign() {
        return this.valign;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return this.position;
    }
}
