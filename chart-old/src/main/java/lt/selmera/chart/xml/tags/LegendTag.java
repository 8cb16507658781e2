package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for lt.selmera.chart.Legend. Its fields fall into groups: text styling, a column limit,
 * placement, label alignment and colors. All are raw strings.
 */
public class LegendTag extends UIComponentTag {

	private String color = null;
	private String font = null;
	private String size = null;
	private String style = null;

	/**
	 * Kept as text, such as "3". Nothing here parses or range-checks it.
	 */
	private String maxcolumns = null;

	private String layout = null;
	private String orientation = null;
	private String position = null;
	private String align = null;
	
	private String labelhalign = null;
	private String labelvalign = null;
	
	private String bgcolor = null;
	private String fgcolor = null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.Legend";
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

		// Only set attributes are copied, so omitted ones keep whatever the component already
		// holds. The JSF attribute map would refuse a null.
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

		if (maxcolumns != null) {
			component.getAttributes().put("maxcolumns", maxcolumns);
		}
		
		if (layout != null) {
			component.getAttributes().put("layout", layout);
		}
		if (orientation != null) {
			component.getAttributes().put("orientation", orientation);
		}
		if (position != null) {
			component.getAttributes().put("position", position);
		}
		if (align != null) {
			component.getAttributes().put("align", align);
		}
		
		if (labelhalign != null) {
			component.getAttributes().put("labelhalign", labelhalign);
		}
		if (labelvalign != null) {
			component.getAttributes().put("labelvalign", labelvalign);
		}
		
		if (bgcolor != null) {
			component.getAttributes().put("bgcolor", bgcolor);
		}
		if (fgcolor != null) {
			component.getAttributes().put("fgcolor", fgcolor);
		}
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		// Resets all thirteen fields. A new field must be cleared here as well as copied in
		// setProperties, or its value will carry over between uses.
		super.release();

		color = null;
		font = null;
		size = null;
		style = null;

		maxcolumns = null;
		
		layout = null;
		orientation = null;
		position = null;
		align = null;
		
		labelhalign = null;
		labelvalign = null;
		
		bgcolor = null;
		fgcolor = null;
	}

	/**
	 * Sets color property.
	 */
	public void setColor(String color) { this.color = color; }

	/**
	 * Returns color property.
	 */
	public String getColor() { return color; }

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
	 * Set maxcolumns property.
	 */
	public void setMaxcolumns( String maxcolumns ) { this.maxcolumns = maxcolumns; }

	/**
	 * Returns maxcolumns property.
	 */
	public String getMaxcolumns() { return maxcolumns; }
	
	/**
	 * Set style property.
	 */
	public void setStyle(String style) { this.style = style; }

	/**
	 *  Returns style property.
	 */
	public String getStyle() { return style; }

	/**
	 * Sets legend layout property.
	 */
	public void setLayout( String layout )	{ this.layout = layout; }
	
	/**
	 * Returns legend layout property.
	 */
	public String getLayout()	{ return layout; }

	/**
	 * Sets orientation property.
	 */
	public void setOrientation( String orientation ) { this.orientation = orientation; }

	/**
	 * Returns orientation property.
	 */
	public String getOrientation() { return orientation; }
	
	/**
	 * Sets position property.
	 */
	public void setPosition( String position ) { this.position = position; }

	/**
	 * Returns position property.
	 */
	public String getPosition() { return position; }

	/**
	 * Sets align property.
	 */
	public void setAlign( String align ) { this.align = align; }

	/**
	 * Returns align property.
	 */
	public String getAlign() { return align; }

	/**
	 * Sets labelhalign property.
	 */
	public void setLabelhalign( String labelhalign ) { this.labelhalign = labelhalign; }

	/**
	 * Returns labelhalign property.
	 */
	public String getLabelhalign() { return labelhalign; }
	
	/**
	 * Sets labelvalign property.
	 */
	public void setLabelvalign( String labelvalign ) { this.labelvalign = labelvalign; }

	/**
	 * Returns labelvalign property.
	 */
	public String getLabelvalign() { return labelvalign; }

	/**
	 * Sets bgcolor property.
	 */
	public void setBgcolor( String bgcolor ) { this.bgcolor = bgcolor; }

	/**
	 * Returns bgcolor property.
	 */
	public String getBgcolor() { return bgcolor; }
	
	/**
	 * Sets fgcolor property.
	 */
	public void setFgcolor( String fgcolor ) { this.fgcolor = fgcolor; }

	/**
	 * Returns fgcolor property.
	 */
	public String getFgcolor() { return fgcolor; }
	
}
