package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

/**
 * JSF component describing a series group.
 */
public class GroupComponent extends AbstractChartComponent {
	public GroupComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.Group";

	public Object getDescription() {
		return "hardcoded GroupComponent description";
	}

	/**
	 * Only records the name attribute. No chart model object is built for a group.
	 */
	public void setParent(UIComponent parent) {
		super.setParent(parent);
		setName((String) getAttributes().get("name"));
	}

	/**
	 * The name of the group.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String name = null;
}
