/*
 * Passes label settings from the page to an lt.selmera.chart.Labels component. setProperties and
 * release go through the getters and setters rather than the fields, so both copying and clearing
 * pass through those accessors. Each non-null value is put into the component's attribute map
 * under a key equal to its property name.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for lt.selmera.chart.Labels: type and position, plus the font, color, size and style text
 * settings.
 */
public class LabelsTag extends UIComponentTag {
	
	/**
	 * All six values start null and stay raw strings, and nothing here parses or checks them. An
	 * attribute left off the page is simply not put, so the map keeps whatever it already held
	 * under that key.
	 */
	private String type	=	null;
	private String position	=	null;
	
	private String font = null;
	private String color = null;
	private String size = null;
	private String style = null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.Labels";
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
		// Base properties are applied first. The null test before each put is needed because a JSF
		// attribute map throws NullPointerException on a null value.
		super.setProperties(component);
		if (getColor() != null) {
			component.getAttributes().put("color", getColor());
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
		if (getType() != null) {
			component.getAttributes().put("type", getType());
		}
		if (getPosition() != null) {
			component.getAttributes().put("position", getPosition());
		}
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		// Each field is reset through its setter so the pooled tag handler carries no value from
		// one use into the next.
		super.release();
		setColor(null);
		setFont(null);
		setSize(null);
		setStyle(null);
		setType(null);
		setPosition(null);
	}

	/**
	 * Sets type.
	 */
	public void setType( String type ) { this.type = type; }

	/**
	 * Returns type.
	 */
	public String getType() { return type; }
	
	/**
	 * Sets position.
	 */
	public void setPosition( String position ) { this.position = position; }

	/**
	 * Returns position.
	 */
	public String getPosition() { return position; }
	
	/**
	 * Sets font.
	 */
	public void setFont( String font ) { this.font = font; }

	/**
	 * Returns font.
	 */
	public String getFont() { return font; }

	/**
	 * Sets color.
	 */
	public void setColor( String color ) { this.color = color; }

	/**
	 * Returns color.
	 */
	public String getColor() { return color; }

	/**
	 * Sets size.
	 */
	public void setSize( String size ) { this.size = size; }

	/**
	 * Returns size.
	 */
	public String getSize() { return size; }

	/**
	 * Sets style.
	 */
	public void setStyle( String style ) { this.style = style; }

	/**
	 * Returns style.
	 */
	public String getStyle() { return style; }
	
}
