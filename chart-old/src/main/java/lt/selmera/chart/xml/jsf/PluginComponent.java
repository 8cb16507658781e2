package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

/**
 * JSF component describing a plugin.
 */
public class PluginComponent extends AbstractChartComponent {
	public PluginComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.Plugin";

	public Object getDescription() {
		return "hardcoded PluginComponent description";
	}

	/**
	 * Only records the type attribute; no chart model object is built here. The type must be a
	 * String or null for the cast to succeed.
	 */
	public void setParent(UIComponent parent) {
		super.setParent(parent);
		setType((String) getAttributes().get("type"));
	}

	/**
	 * The type of the plugin.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	private String type = null;
}
