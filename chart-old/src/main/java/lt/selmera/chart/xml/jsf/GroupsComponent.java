package lt.selmera.chart.xml.jsf;

/**
 * The groups component holds group components.
 */
public class GroupsComponent extends AbstractChartComponent {
	/**
	 * Has no attributes of its own, so it keeps the inherited setParent.
	 */
	public GroupsComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.Groups";

	public Object getDescription() {
		return "hardcoded GroupsComponent description";
	}
}
