package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.ChartServlet;
import lt.selmera.chart.xml.jsf.ViewComponent;
import lt.selmera.chart.xml.tags.ajax.BaseTag;

/**
 * View tag handler.
 *
 */
public class ViewTag extends BaseTag {
	
	private String width;
	private String height;
	private String datasrc;
	/**
	 * Default used when the page omits quality; setProperties hands it to the view as text.
	 */
	private String quality = "0.8";
	private String forcebaseline;
	private String style;
	private String styleClass;
	/**
	 * Defaults to the first entry of the servlet's encoder list when no encoder attribute is
	 * given.
	 */
	private String encoder = ChartServlet.AVAILABLE_ENCODERS[0];

	/* (non-Javadoc)
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		// Must match the component type registered with the JSF application.
		return "lt.selmera.chart.View";
	}

	/* (non-Javadoc)
	 * @see lt.selmera.chart.xml.tags.ajax.BaseTag#getRendererType()
	 */
	public String getRendererType() {
		// This is the standard JSF form renderer type, so the view is rendered by the form
		// renderer.
		return "javax.faces.Form";
	}

	/* (non-Javadoc)
	 * @see lt.selmera.chart.xml.tags.ajax.BaseTag#setProperties(javax.faces.component.UIComponent)
	 */
	protected void setProperties(UIComponent component) {
		// Width, height, quality and forcebaseline go to the view's own setters, which take the
		// text (its width and height properties have int getters, so they are read-only as
		// attributes). Datasrc, style, styleClass and encoder are strings.
		super.setProperties(component);
		ViewComponent view = (ViewComponent) component;
		view.setWidth(width);
		view.setHeight(height);
		view.setQuality(quality);
		view.setForcebaseline(forcebaseline);
		setStringValue(datasrc, "datasrc", component);
		setStringValue(style, "style", component);
		setStringValue(styleClass, "styleClass", component);
		setStringValue(encoder, "encoder", component);
	}

	/* (non-Javadoc)
	 * @see lt.selmera.chart.xml.tags.ajax.BaseTag#release()
	 */
	public void release() {
		super.release();
		// Cleared so a pooled instance does not carry one chart's settings into the next tag.
		width = null;
		height = null;
		datasrc = null;
		quality = null;
		forcebaseline = null;
		style = null;
		styleClass = null;
		encoder = null;
	}

	/**
	 * Sets the width of the chart. 
	 * @param width the width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Sets the height of the chart.
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * Returns the height of the chart.
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * Returns the width of the chart.
	 * @return  the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * Sets the name of the data source. 
	 * @param datasrc the datasrc to set
	 */
	public void setDatasrc(String datasrc) {
		this.datasrc = datasrc;
	}

	/**
	 * Returns the name of the data source. 
	 * @return the datasrc
	 */
	public String getDatasrc() {
		return datasrc;
	}

	/**
	 * Sets the quality of the encoded image.
	 * @param quality the quality to set
	 */
	public void setQuality(String quality) {
		this.quality = quality;
	}

	/**
	 * Returns the quality of the encoded image.
	 * 
	 * @return the quality
	 */
	public String getQuality() {
		return quality;
	}

	/**
	 * @param forcebaseline the forcebaseline to set
	 */
	public void setForcebaseline(String forcebaseline) {
		this.forcebaseline = forcebaseline;
	}

	/**
	 * @return the forcebaseline
	 */
	public String getForcebaseline() {
		return forcebaseline;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getEncoder() {
		return encoder;
	}

	public void setEncoder(String encoder) {
		this.encoder = encoder;
	}

}
