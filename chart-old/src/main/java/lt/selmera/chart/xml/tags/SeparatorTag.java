package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for lt.selmera.chart.Separator. These fields start null by default, the same as the explicit
 * nulls in the other tags.
 */
public class SeparatorTag extends UIComponentTag {
    private String title;
    /**
     * value, like every field here, is the raw page string. Nothing in this class parses it.
     */
    private String value;
    private String linecolor;
    private String orientation;

    private String color;
    private String font;
    private String size;
    private String style;

    private String axis;

	public String getComponentType() {
		return "lt.selmera.chart.Separator";
	}

    public String getRendererType() {
		return null;
	}

    protected void setProperties(UIComponent component) {
		super.setProperties(component);
        // Copies each set field under a key equal to its name. A null would be refused by the JSF
        // attribute map, so unset fields leave the component's value alone.
        if (title != null) {
			component.getAttributes().put("title", title);
		}
		if (value != null) {
			component.getAttributes().put("value", value);
		}
		if (orientation != null) {
			component.getAttributes().put("orientation", orientation);
		}
        if (linecolor != null) {
            component.getAttributes().put("linecolor", linecolor);
        }
        if (color != null) {
            component.getAttributes().put("color", color);
        }
        if (font != null) {
            component.getAttributes().put("font", font);
        }
        if (size != null) {
            component.getAttributes().put("size", size);
        }
        if (style != null) {
            component.getAttributes().put("style", style);
        }
        if (axis != null) {
            component.getAttributes().put("axis", axis);
        }
    }

    /**
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		// Clears all nine fields so no value carries into the next use.
		super.release();
        title = null;
        value = null;
        linecolor = null;
        orientation = null;
        color = null;
        font = null;
        size = null;
        style = null;
        axis = null;
    }

    /**
     * Sets style property.
     */
    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Returns style property.
     */
    public String getStyle() {
        return style;
    }

    /**
	 * Sets title property.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

    /**
	 * Returns title property.
	 */
	public String getTitle() {
		return title;
	}

    /**
	 * Set value property.
	 */
	public void setValue(String value) {
		this.value = value;
	}

    /**
	 * Returns value property.
	 */
	public String getValue() {
		return value;
	}

    /**
	 * Sets line color.
	 */
	public void setLinecolor(String linecolor) {
		this.linecolor = linecolor;
	}

    /**
	 * Returns linecolor property.
	 */
	public String getLinecolor() {
		return linecolor;
	}

    /**
	 * Sets orientation property.
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

    /**
	 * Returns orientation property.
	 */
	public String getOrientation() {
		return orientation;
	}

    /**
	 * Sets color property.
	 */
	public void setColor(String color) {
		this.color = color;
	}

    /**
	 * Returns color property.
	 */
	public String getColor() {
		return color;
	}

    /**
	 * Sets font property.
	 */
	public void setFont(String font) {
		this.font = font;
	}

    /**
	 * Returns font property.
	 */
	public String getFont() {
		return font;
	}

    /**
	 * Sets size property.
	 */
	public void setSize(String size) {
		this.size = size;
	}

    /**
	 * Returns size property.
	 */
	public String getSize() {
		return size;
	}

    /**
	 * Returns axis property.
	 */
    public String getAxis() {
        return axis;
    }

    /**
	 * Sets axis property.
	 */
    public void setAxis(String axis) {
        this.axis = axis;
    }
    
}
