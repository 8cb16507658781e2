package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for lt.selmera.chart.Title, with the title text and its font, size, style and color.
 */
public class TitleTag extends UIComponentTag {
	
	private String title = null;
	private String font	= null;
	private String size	= null;
	private String style = null;
	private String color = null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.Title";
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getRendererType()
	 */
	public String getRendererType() {
		return null;
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#setProperties(UIComponent)
	 */
	protected void setProperties(UIComponent component) {
		super.setProperties(component);
		// Values are read through the getters, so a subclass that overrides one changes what
		// reaches the component.
		if (getTitle() != null) {
			component.getAttributes().put("title", getTitle());
		}
		if (getFont() != null) {
			component.getAttributes().put("font", getFont());
		}
		if (getSize() != null) {
			component.getAttributes().put("size", getSize());
		}
		if (getStyle() != null) {
			component.getAttributes().put("style", getStyle());
		}
		if (getColor() != null) {
			component.getAttributes().put("color", getColor());
		}		
	}

	/**
	 * Sets title property.
	 */
	public void setTitle(String title) { this.title = title; }

	/**
	 * Returns title property.
	 */
	public String getTitle() { return title; }
	
	/**
	 * Sets font property.
	 */
	public void setFont(String font) { this.font = font; }

	/**
	 * Returns font property.
	 */
	public String getFont() { return font; }

	/**
	 * Sets size property.
	 */
	public void setSize(String size) { this.size = size; }

	/**
	 * Returns size property.
	 */
	public String getSize() { return size; }

	/**
	 * Sets style property.
	 */
	public void setStyle(String style) { this.style = style; }

	/**
	 * Returns style property.
	 */
	public String getStyle() { return style; }

	/**
	 * Sets color property.
	 */
	public void setColor(String color) { this.color = color; }

	/**
	 * Returns color property.
	 */
	public String getColor() { return color; }
	
	/** 
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		// This comes after the accessors but is the usual reset: base state first, then all five
		// fields.
		super.release();
		this.title = null;
		this.font = null;
		this.size = null;
		this.style = null;
		this.color = null;
	}

}
