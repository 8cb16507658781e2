package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * JSP tag that copies its four string attributes onto an lt.selmera.chart.Fill component. Values
 * go over as written, with no parsing or checks here.
 */
public class FillTag extends UIComponentTag {
	
	private String bgcolor = null;
	private String transparency = null;
	private String fillstyle = null;
	private String bgcolor2 = null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.Fill";
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getRendererType()
	 */
	public String getRendererType() {
		// Null leaves the component's renderer type as it is, because the base class only applies
		// a non-null one.
		return null;
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#setProperties(UIComponent)
	 */
	protected void setProperties(UIComponent component) {
		// The base call comes first so the standard component properties are applied before the
		// chart attributes.
		super.setProperties(component);
		// Unset attributes are skipped. The JSF attribute map rejects null values, and skipping
		// keeps any value the component already holds.
		if (bgcolor != null) {
			component.getAttributes().put("bgcolor", bgcolor);
		}
		if (transparency != null) {
			component.getAttributes().put("transparency", transparency);
		}
		if (fillstyle != null) {
			component.getAttributes().put("fillstyle", fillstyle);
		}
		if (bgcolor2 != null) {
			component.getAttributes().put("bgcolor2", bgcolor2);
		}
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		// Clears every field so a reused handler carries nothing into its next use.
		super.release();
		bgcolor = null;
		transparency = null;
		fillstyle = null;
		bgcolor2 = null;
	}

	/**
	 * Sets bgcolor property.
	 */
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	/**
	 * Returns bgcolor property.
	 */
	public String getBgcolor() {
		return bgcolor;
	}

	/**
	 * Sets transparency property.
	 */
	public void setTransparency(String transparency) {
		this.transparency = transparency;
	}

	/**
	 * Returns transparency property.
	 */
	public String getTransparency() {
		return transparency;
	}

	/**
	 * Sets fillstyle property.
	 */
	public void setFillstyle(String fillstyle) {
		this.fillstyle = fillstyle;
	}

	/**
	 * Returns fillstyle property.
	 */
	public String getFillstyle() {
		return fillstyle;
	}

	/**
	 * Sets bgcolor2 property.
	 */
	public void setBgcolor2(String bgcolor2) {
		this.bgcolor2 = bgcolor2;
	}

	/**
	 * Returns bgcolor2 property.
	 */
	public String getBgcolor2() {
		return bgcolor2;
	}

}
