package lt.selmera.chart.xml.jsf;

/**
 * JSF component describing a note.
 */
public class NoteComponent extends AbstractChartComponent {
	/**
	 * Declares no attributes, so it has no setParent override and builds no model object.
	 */
	public NoteComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.Note";

	public Object getDescription() {
		return "hardcoded NoteComponent description";
	}
}
