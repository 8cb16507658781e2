package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for an lt.selmera.chart.Plugin component. Its only attribute is type.
 */
public class PluginTag extends UIComponentTag {

	private String type = null;

	public String getComponentType() {
		return "lt.selmera.chart.Plugin";
	}

	public String getRendererType() {
		return null;
	}

	/**
	 * Returns type property.
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Sets type property.
	 */
	public void setType(String type) {
		this.type = type;
	}

	protected void setProperties(UIComponent component) {
		super.setProperties(component);

		if (type != null) {
			component.getAttributes().put("type", type);
		}
	}

	/**
	 * Clears type so a reused handler starts with none.
	 */
	public void release() {
		super.release();
		this.type = null;
	}

}
