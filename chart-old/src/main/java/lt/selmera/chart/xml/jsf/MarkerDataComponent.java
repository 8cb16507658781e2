package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Markerdata;
import lt.selmera.util.ParseUtil;

/**
 * JSF component describing the data of a marker.
 */
public class MarkerDataComponent extends AbstractChartComponent {
	public MarkerDataComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.MarkerData";

	public Object getDescription() {
		return "hardcoded MarkerDataComponent description";
	}

	/**
	 * Creates a new Markerdata on each attach and copies the name and the x and y coordinates into
	 * it.
	 */
	public void setParent(UIComponent parent) {
		super.setParent(parent);
		setName((String) getAttributes().get("name"));
		setX((String) getAttributes().get("x"));
		setY((String) getAttributes().get("y"));

		setMarkerdata(new Markerdata());
		if (name != null) {
			markerdata.setName(name);
		}
		if (x != null) {
			// The x and y coordinates are parsed as integers. An absent coordinate leaves the
			// Markerdata value at its default.
			markerdata.setX(ParseUtil.parseInteger(x));
		}
		if (y != null) {
			markerdata.setY(ParseUtil.parseInteger(y));
		}
	}

	/**
	 * The name of the marker.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private String name = null;

	/**
	 * The x value, parsed as an integer.
	 */
	public void setX(String x) {
		this.x = x;
	}

	public String getX() {
		return x;
	}

	private String x = null;

	/**
	 * The y value, parsed as an integer.
	 */
	public void setY(String y) {
		this.y = y;
	}

	public String getY() {
		return y;
	}

	private String y = null;

	public void setMarkerdata(Markerdata markerdata) {
		this.markerdata = markerdata;
	}

	public Markerdata getMarkerdata() {
		return markerdata;
	}

	private Markerdata markerdata = null;
}
