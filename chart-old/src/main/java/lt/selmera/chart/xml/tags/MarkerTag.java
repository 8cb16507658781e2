package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for lt.selmera.chart.Marker. type, markercolor and fillcolor form one group; font, style,
 * size and color form another; dotsize is a field apart from size.
 */
public class MarkerTag extends UIComponentTag {
 
	private String type = null;
	private String markercolor = null;
	private String fillcolor = null;
	
	private String font = null;
	private String style = null;
	private String size = null;
	private String color = null;
	
	private String dotsize = null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.Marker";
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
		// Each set attribute is put under a key equal to its field name. Unset ones are skipped
		// because the JSF attribute map refuses null values.
		if (type != null) {
			component.getAttributes().put("type", type);
		}
		if (markercolor != null) {
			component.getAttributes().put("markercolor", markercolor);
		}
		if (fillcolor != null) {
			component.getAttributes().put("fillcolor", fillcolor);
		}				

		if (font != null) {
			component.getAttributes().put("font", font);
		}
		if (style != null) {
			component.getAttributes().put("style", style);
		}
		if (size != null) {
			component.getAttributes().put("size", size);
		}
		if (color != null) {
			component.getAttributes().put("color", color);
		}		
		
		if (dotsize != null) {
			component.getAttributes().put("dotsize", dotsize);
		}		
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		// All seven fields are cleared so a reused handler starts empty.
		super.release();
		type = null;
		markercolor = null;
		fillcolor = null;
		
		font = null;
		style = null;
		size = null;
		color = null;
		
		dotsize = null;
	}

	/**
	 * Set type property.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns type property.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set markercolor property.
	 */
	public void setMarkercolor(String markercolor) {
		this.markercolor = markercolor;
	}

	/**
	 * Returns markercolor property.
	 */
	public String getMarkercolor() {
		return markercolor;
	}

	/**
	 * Set fillcolor property.
	 */
	public void setFillcolor(String fillcolor) {
		this.fillcolor = fillcolor;
	}

	/**
	 * Returns fillcolor property.
	 */
	public String getFillcolor() {
		return fillcolor;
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
	 * Set dotsize property.
	 */
	public void setDotsize(String dotsize) {
		this.dotsize = dotsize;
	}
	
	/**
	 * Returns dotsize property.
	 */
	public String getDotsize() {
		return dotsize;
	}
	
}
