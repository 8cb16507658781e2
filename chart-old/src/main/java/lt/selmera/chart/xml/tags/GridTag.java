/*
 * Supplies the JSF component of type Grid with axis names, background colors, fill style and line
 * color taken from the page. The container stores each attribute through its setter. Then
 * setProperties copies each non-null value into the component's attribute map as a string, and
 * release clears all six when the tag handler is recycled.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

public class GridTag extends UIComponentTag {
	
	/**
	 * Unlike the other fields, xaxis, yaxis and fillstyle start with values, so a freshly built
	 * tag writes them even when the page leaves them out.
	 */
	private String xaxis = "xaxis";
	private String yaxis = "yaxis";
	private String bgcolor = null;
	private String bgcolor2 = null;
	private String fillstyle = "simple";
	private String linecolor = null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		// This is the bare name Grid, not the lt.selmera.chart prefix the sibling tags use, so the
		// application must register the component under exactly this string.
		return "Grid";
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
		// The null checks are needed because a JSF attribute map rejects null values with a
		// NullPointerException. A value set on the page replaces any entry already stored under
		// the same key.
		if (xaxis != null) {
			component.getAttributes().put("xaxis", xaxis);
		}
		if (yaxis != null) {
			component.getAttributes().put("yaxis", yaxis);
		}
		if (bgcolor != null) {
			component.getAttributes().put("bgcolor", bgcolor);
		}
		if (bgcolor2 != null) {
			component.getAttributes().put("bgcolor2", bgcolor2);
		}		
		if (fillstyle != null) {
			component.getAttributes().put("fillstyle", fillstyle);
		}
		
		if (linecolor != null) {
			component.getAttributes().put("linecolor", linecolor);
		}
		
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		super.release();
		xaxis = null;
		yaxis = null;
		bgcolor = null;
		bgcolor2 = null;
		fillstyle = null;
		linecolor = null;
	}

	/**
	 * Return bgcolor property.
	 */
	public String getBgcolor() {
		return bgcolor;
	}

	/**
	 * Set bgcolor property.
	 */
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	/**
	 * Return bgcolor2 property.
	 */
	public String getBgcolor2() {
		return bgcolor2;
	}

	/**
	 * Set bgcolor2 property.
	 */
	public void setBgcolor2(String bgcolor2) {
		this.bgcolor2 = bgcolor2;
	}

	/**
	 * Return fillstyle property.
	 */
	public String getFillstyle() {
		return fillstyle;
	}

	/**
	 * Set fillstyle property.
	 */
	public void setFillstyle(String fillstyle) {
		this.fillstyle = fillstyle;
	}

	/**
	 * Returns yaxis property.
	 */
	public String getYaxis() {
		return yaxis;
	}

	/**
	 * Set yaxis property.
	 */
	public void setYaxis(String yaxis) {
		this.yaxis = yaxis;
	}

	/**
	 * Returns linecolor property.
	 */
	public String getLinecolor() {
		return linecolor;
	}

	/**
	 * Sets linecolor property.
	 */
	public void setLinecolor(String linecolor) {
		this.linecolor = linecolor;
	}

	/**
	 * Returns xaxis property.
	 */
	public String getXaxis() {
		return xaxis;
	}

	/**
	 * Sets xaxis property.
	 */
	public void setXaxis(String xaxis) {
		this.xaxis = xaxis;
	}
	
}
