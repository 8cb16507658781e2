package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for an lt.selmera.chart.HeaderNote component, with the same five string attributes as
 * FooterNoteTag.
 */
public class HeaderNoteTag extends UIComponentTag {

	private String title	= null;
	private String font		= null;
	private String size		= null;
	private String color	= null;
	private String style	= null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.HeaderNote";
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
		// Attributes are copied one by one and only when set, because the JSF attribute map would
		// refuse a null value.
		if (title != null) {
			component.getAttributes().put("title", title);
		}
		if (font != null) {
			component.getAttributes().put("font", font);
		}
		if (size != null) {
			component.getAttributes().put("size", size);
		}
		if (color != null) {
			component.getAttributes().put("color", color);
		}
		if (style != null) {
			component.getAttributes().put("style", style);
		}
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		super.release();
		// Resets all fields so one page's title or styling cannot reach a later use of this
		// handler.
		title 	= null;
		font 	= null;
		size 	= null;
		color 	= null;
		style 	= null;
	}

	/**
	 * Set title property.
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
	 * Set font property.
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
	 * Set size property.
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
	 * Set color property.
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
	 * Set style property.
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
	
}
