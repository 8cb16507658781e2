package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for an lt.selmera.chart.FooterNote component. It has the same shape as HeaderNoteTag and
 * differs only in component type.
 */
public class FooterNoteTag extends UIComponentTag {

	private String title 	= null;
	private String font 	= null;
	private String size 	= null;
	private String color 	= null;
	private String style	= null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.FooterNote";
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
		// Each attribute is copied only when set. The JSF attribute map rejects null values, so an
		// unset one leaves the component's own value in place.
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
		// Every field goes back to null so values from one use never reach the next.
		super.release();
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
