package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for lt.selmera.chart.Line, with thickness, type and color.
 */
public class LineTag extends UIComponentTag {

	/**
	 * Thickness stays a string such as "2"; nothing here parses it.
	 */
	private String thickness = null;
	private String color = null; 	
	private String type = null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.Line";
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

		// The copy order differs from the field order. This does not matter, because each value
		// goes under its own key.
		if (thickness != null) {	
			component.getAttributes().put("thickness", thickness);
		}

		if (type != null) {
			component.getAttributes().put("type", type);
		}

		if (color != null) {
			component.getAttributes().put("color", color);
		}
		
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		super.release();
		thickness = null;		
		type = null;	
		color = null;
	}

	/**
	 * Sets thickness property.
	 */
	public void setThickness( String thickness ) { this.thickness= thickness; }

	/**
	 * Returns thickness property.
	 */
	public String getThickness() { return thickness; }
	
	/**
	 * Sets color property.
	 */
	public void setColor( String color ) { this.color = color; }

	/**
	 * Returns color property.
	 */
	public String getColor() { return color; }

	/**
	 * Set type property.
	 */
	public void setType( String type ) { this.type= type; }

	/**
	 * Returns type property.
	 */
	public String getType() { return type; }

}
