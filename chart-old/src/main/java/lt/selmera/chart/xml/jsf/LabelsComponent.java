package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Labels;
import lt.selmera.util.ParseUtil;

/**
 * JSF component describing a set of labels.
 */
public class LabelsComponent extends AbstractChartComponent {
	public LabelsComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.Labels";

	public Object getDescription() {
		return "hardcoded LabelsComponent description";
	}

	/**
	 * When attached, reads the six label attributes and replaces the Labels object with a new one.
	 * Field values set earlier through the setters are overwritten by the attribute values,
	 * including null. Attributes missing from the tag leave the matching Labels property at its
	 * default.
	 */
	public void setParent(UIComponent parent) {
		super.setParent(parent);

		// Each attribute must be a String or null, or the cast throws ClassCastException.
		setType((String) getAttributes().get("type"));
		setPosition((String) getAttributes().get("position"));
		setFont((String) getAttributes().get("font"));
		setColor((String) getAttributes().get("color"));
		setSize((String) getAttributes().get("size"));
		setStyle((String) getAttributes().get("style"));

		setLabels(new Labels());
		if (type != null) {
			labels.setType(type);
		}
		if (position != null) {
			labels.setPosition(position);
		}
		if (font != null) {
			labels.setFont(font);
		}
		if (color != null) {
			labels.setColor(color);
		}
		if (size != null) {
			// Only size is converted to an integer. Type and position are passed on as raw
			// strings, unchecked here.
			labels.setSize(ParseUtil.parseInteger(size));
		}
		if (style != null) {
			labels.setStyle(style);
		}

	}

	/**
	 * The type of the labels.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	private String type = null;

	/**
	 * The position specifies where the labels will be placed
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	public String getPosition() {
		return position;
	}

	private String position = null;

	/**
	 * The font type of the labels.
	 */
	public void setFont(String font) {
		this.font = font;
	}

	public String getFont() {
		return font;
	}

	private String font = null;

	/**
	 * The size of the labels text.
	 */
	public void setSize(String size) {
		this.size = size;
	}

	public String getSize() {
		return size;
	}

	private String size = null;

	/**
	 * The style of the labels text.
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return style;
	}

	private String style = null;

	/**
	 * The colour of the labels text.
	 */
	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	private String color = null;

	public void setLabels(Labels labels) {
		this.labels = labels;
	}

	public Labels getLabels() {
		return labels;
	}

	private Labels labels = null;
}
