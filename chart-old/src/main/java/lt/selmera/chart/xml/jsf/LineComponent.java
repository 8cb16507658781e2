package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Line;
import lt.selmera.util.ParseUtil;

/**
 * JSF component describing line attributes.
 */
public class LineComponent extends AbstractChartComponent {
	public LineComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.Line";

	public Object getDescription() {
		return "hardcoded LineComponent description";
	}

	/**
	 * Replaces the Line with a new one on each attach. Missing attributes keep the Line defaults.
	 */
	public void setParent(UIComponent parent) {
		super.setParent(parent);
		// Each attribute must be a String or null, or the cast throws ClassCastException.
		setColor((String) getAttributes().get("color"));
		setThickness((String) getAttributes().get("thickness"));
		setType((String) getAttributes().get("type"));

		setLine(new Line());
		if (color != null) {
			line.setColor(color);
		}
		if (thickness != null) {
			// Thickness is parsed as a double, unlike the integer sizes used by the other
			// components.
			line.setThickness(ParseUtil.parseDouble(thickness));
		}
		if (type != null) {
			line.setType(type);
		}
	}

	/**
	 * The thickness of the line, parsed as a double.
	 */
	public void setThickness(String thickness) {
		this.thickness = thickness;
	}

	public String getThickness() {
		return thickness;
	}

	private String thickness = null;

	/**
	 * The color of the line.
	 */
	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	private String color = null;

	/**
	 * The type of the line.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	private String type = null;

	public void setLine(Line line) {
		this.line = line;
	}

	public Line getLine() {
		return line;
	}

	private Line line = null;
}
