/*
 * JSF tag handler for the chart component, carrying nine string attributes: type, position, size,
 * two background colors, a background image and a fill style. The JSF tag machinery sets them
 * through the setters, copies them onto the new component in setProperties, and clears them in
 * release. None is parsed here, so numeric values such as width stay text.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class ChartTag extends UIComponentTag {
    /**
     * Every field defaults to null, which setProperties treats as not given.
     */
    private String type = null;
    private String top = null;
    private String left = null;
    private String width = null;
    private String height = null;
    private String bgcolor = null;
    private String bgimage = null;
    private String fillstyle = null;
    private String bgcolor2 = null;

    public String getComponentType() {
        return "lt.selmera.chart.Chart";
    }

    /**
     * A null renderer type means the component renders itself.
     */
    public String getRendererType() {
        return null;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getTop() {
        return this.top;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getLeft() {
        return this.left;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getWidth() {
        return this.width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeight() {
        return this.height;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getBgcolor() {
        return this.bgcolor;
    }

    public void setBgimage(String bgimage) {
        this.bgimage = bgimage;
    }

    public String getBgimage() {
        return this.bgimage;
    }

    public void setFillstyle(String fillstyle) {
        this.fillstyle = fillstyle;
    }

    public String getFillstyle() {
        return this.fillstyle;
    }

    public void setBgcolor2(String bgcolor2) {
        this.bgcolor2 = bgcolor2;
    }

    public String getBgcolor2() {
        return this.bgcolor2;
    }

    /**
     * Copies each attribute only if the tag set it. For a tag with width="400" and height="300",
     * only the width and height keys are added, both as strings. The order of the puts does not
     * matter because each key is distinct.
     */
    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        if (this.bgcolor != null) {
            component.getAttributes().put("bgcolor", this.bgcolor);
        }
        if (this.bgcolor2 != null) {
            component.getAttributes().put("bgcolor2", this.bgcolor2);
        }
        if (this.bgimage != null) {
            component.getAttributes().put("bgimage", this.bgimage);
        }
        if (this.fillstyle != null) {
            component.getAttributes().put("fillstyle", this.fillstyle);
        }
        if (this.height != null) {
            component.getAttributes().put("height", this.height);
        }
        if (this.left != null) {
            component.getAttributes().put("left", this.left);
        }
        if (this.top != null) {
            component.getAttributes().put("top", this.top);
        }
        if (this.type != null) {
            component.getAttributes().put("type", this.type);
        }
        if (this.width != null) {
            component.getAttributes().put("width", this.width);
        }
    }

    /**
     * Nulls all nine fields after the superclass reset so that a pooled handler does not carry one
     * chart's settings into the next.
     */
    public void release() {
        super.release();
        this.type = null;
        this.top = null;
        this.left = null;
        this.width = null;
        this.height = null;
        this.bgcolor = null;
        this.bgimage = null;
        this.fillstyle = null;
        this.bgcolor2 = null;
    }
}
