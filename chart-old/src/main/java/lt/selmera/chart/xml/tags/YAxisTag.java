package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;

/**
 * YAxis tag handler.
 *
 */
public class YAxisTag extends ChartComponentTag {

	/**
	 * Same attributes, keys and conversions as the x axis tag, but nothing here touches the shared
	 * toggle flag that the x axis tag flips.
	 */
	private String range;
	private String viewrange;
	private String color;
	private String tickcolor;
	private String numberformat;
	private String base;
	private String griddepth;
	private String visible;
	private String arrow;
	private String type;
	private String name;
	private String position;
	private String stacked;

	/* (non-Javadoc)
	 * @see lt.selmera.chart.xml.tags.ChartComponentTag#getComponentType()
	 */
	public String getComponentType() {
		// Must match the component type registered with the JSF application.
		return "lt.selmera.chart.YAxis";
	}

	/* (non-Javadoc)
	 * @see lt.selmera.chart.xml.tags.ChartComponentTag#setProperties(javax.faces.component.UIComponent)
	 */
	protected void setProperties(UIComponent component) {
		// All values pass as strings: the axis component parses base, griddepth, visible and arrow
		// itself, and its properties take text.
		super.setProperties(component);
		setStringValue(range, "range", component);
		setStringValue(viewrange, "viewrange", component);
		setStringValue(color, "color", component);
		setStringValue(tickcolor, "tickcolor", component);
		setStringValue(numberformat, "numberformat", component);
		setStringValue(base, "base", component);
		setStringValue(griddepth, "griddepth", component);
		setStringValue(visible, "visible", component);
		setStringValue(arrow, "arrow", component);
		setStringValue(type, "type", component);
		setStringValue(name, "name", component);
		setStringValue(position, "position", component);
		setStringValue(stacked, "stacked", component);
	}

	/* (non-Javadoc)
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		super.release();
		// Cleared so a pooled instance does not carry axis settings into the next y axis tag.
		range = null;
		viewrange = null;
		color = null;
		tickcolor = null;
		numberformat = null;
		base = null;
		griddepth = null;
		visible = null;
		arrow = null;
		type = null;
		name = null;
		position = null;
		stacked = null;
	}

	/**
	 * Sets the range of the y axis.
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
	 * Sets the default view range of the y axis.
	 * @param viewrange the viewrange to set
	 */
	public void setViewrange(String viewrange) {
		this.viewrange = viewrange;
	}

	/**
	 * Returns the default view range of the y axis.
	 * @return the viewrange
	 */
	public String getViewrange() {
		return viewrange;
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
	 * Sets the flag to make this y axis visible.
	 * @param visible the visible to set
	 */
	public void setVisible(String visible) {
		this.visible = visible;
	}

	/**
	 * Returns the flag indicating whether this axis is visible
	 * in the chart.
	 * @return the visible
	 */
	public String getVisible() {
		return visible;
	}

	public String getArrow() {
		return arrow;
	}

	public void setArrow(String arrow) {
		this.arrow = arrow;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the name of the axis.
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the axis.
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the position of the axis.
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * Sets the position of the axis.
	 * @param position the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * @return the stacked
	 */
	public String getStacked() {
		return stacked;
	}

	/**
	 * @param stacked the stacked to set
	 */
	public void setStacked(String stacked) {
		this.stacked = stacked;
	}

}
