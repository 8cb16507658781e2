package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;

/**
 * ZAxis tag handler.
 *
 */
public class ZAxisTag extends ChartComponentTag {

	/**
	 * A reduced axis set: there are no viewrange, visible, arrow, name, position or stacked
	 * attributes.
	 */
	private String range;
	private String color;
	private String tickcolor;
	private String numberformat;
	private String base;
	private String griddepth;
	private String type;
	
	/* (non-Javadoc)
	 * @see lt.selmera.chart.xml.tags.ChartComponentTag#getComponentType()
	 */
	public String getComponentType() {
		// Must match the component type registered with the JSF application.
		return "lt.selmera.chart.ZAxis";
	}

	/* (non-Javadoc)
	 * @see lt.selmera.chart.xml.tags.ChartComponentTag#setProperties(javax.faces.component.UIComponent)
	 */
	protected void setProperties(UIComponent component) {
		// All values pass as strings: the axis component parses base, griddepth, visible and arrow
		// itself, and its properties take text.
		super.setProperties(component);
		setStringValue(range, "range", component);
		setStringValue(color, "color", component);
		setStringValue(tickcolor, "tickcolor", component);
		setStringValue(numberformat, "numberformat", component);
		setStringValue(base, "base", component);
		setStringValue(griddepth, "griddepth", component);
		setStringValue(type, "type", component);
	}

	/* (non-Javadoc)
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		super.release();
		// Cleared so a reused instance starts the next z axis tag without the previous values.
		range = null;
		color = null;
		tickcolor = null;
		numberformat = null;
		base = null;
		griddepth = null;
		type = null;
	}

	/**
	 * Sets the range of the z axis.
	 * @param range the range to set
	 */
	public void setRange(String range) {
		this.range = range;
	}

	/**
	 * Returns the range of the axis. 
	 * @return the range
	 */
	public String getRange() {
		return range;
	}

	/**
	 * Sets the axis color.
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * Returns the color of the axis.
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * Sets the color of the axis ticks.
	 * @param tickcolor the tickcolor to set
	 */
	public void setTickcolor(String tickcolor) {
		this.tickcolor = tickcolor;
	}

	/**
	 * Returns the color of the axis ticks.
	 * @return the tickcolor
	 */
	public String getTickcolor() {
		return tickcolor;
	}

	/**
	 * Sets the number format of the axis. Defines the way the numbers on the 
	 * axis will be formatted.
	 * @param numberformat the numberformat to set
	 */
	public void setNumberformat(String numberformat) {
		this.numberformat = numberformat;
	}

	/**
	 * Returns the number format of the axis. Defines the way the numbers on the 
	 * axis will be formatted.
	 * 
	 * @return the numberformat
	 */
	public String getNumberformat() {
		return numberformat;
	}

	/**
	 * Sets the base of the axis.
	 * @param base the base to set
	 */
	public void setBase(String base) {
		this.base = base;
	}

	/**
	 * Returns the base of the axis.
	 * @return the base
	 */
	public String getBase() {
		return base;
	}

	/**
	 * Sets the depth of the axis grid.
	 * @param griddepth the griddepth to set
	 */
	public void setGriddepth(String griddepth) {
		this.griddepth = griddepth;
	}

	/**
	 * Returns the grid depth for the axis.
	 * @return the griddepth
	 */
	public String getGriddepth() {
		return griddepth;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

}
