package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Marker;
import lt.selmera.util.ParseUtil;

/**
 * JSF component describing a marker for data points.
 */
public class MarkerComponent extends AbstractChartComponent {
	public MarkerComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.Marker";

	public Object getDescription() {
		return "hardcoded MarkerComponent description";
	}

	/**
	 * Builds a new Marker from the tag attributes on each attach. Both markercolor and color feed
	 * setMarkercolor, so the order of the steps below decides which one wins.
	 */
	public void setParent(UIComponent parent) {
		super.setParent(parent);
		// Each attribute must be a String or null, or the cast throws ClassCastException.
		setType((String) getAttributes().get("type"));
		setMarkercolor((String) getAttributes().get("markercolor"));
		setFillcolor((String) getAttributes().get("fillcolor"));
		setFont((String) getAttributes().get("font"));
		setStyle((String) getAttributes().get("style"));
		setSize((String) getAttributes().get("size"));
		setColor((String) getAttributes().get("color"));
		setDotsize((String) getAttributes().get("dotsize"));

		setMarker(new Marker());
		if (type != null) {
			marker.setType(type);
		}
		if (markercolor != null) {
			marker.setMarkercolor(markercolor);
		}
		if (fillcolor != null) {
			marker.setFillcolor(fillcolor);
		}
		if (font != null) {
			marker.setFont(font);
		}
		if (style != null) {
			marker.setStyle(style);
		}
		if (size != null) {
			// Size and dotsize are both parsed to integers, and only when present.
			marker.setSize(ParseUtil.parseInteger(size));
		}
		// Runs after the markercolor step, so a color attribute replaces any markercolor value
		// given on the same tag.
		if (color != null) {
			marker.setMarkercolor(color);
		}
		if (dotsize != null) {
			marker.setDotsize(ParseUtil.parseInteger(dotsize));
		}
	}

	/**
	 * The type of the marker.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	private String type = null;

	/**
	 * The colour of the marker.
	 */
	public void setMarkercolor(String markercolor) {
		this.markercolor = markercolor;
	}

	public String getMarkercolor() {
		return markercolor;
	}

	private String markercolor = null;

	/**
	 * The fill colour of the marker.
	 */
	public void setFillcolor(String fillcolor) {
		this.fillcolor = fillcolor;
	}

	public String getFillcolor() {
		return fillcolor;
	}

	private String fillcolor = null;

	/**
	 * The font type of the marker text.
	 */
	public void setFont(String font) {
		this.font = font;
	}

	public String getFont() {
		return font;
	}

	private String font = null;

	/**
	 * The style of the marker text.
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return style;
	}

	private String style = null;

	/**
	 * The size of the marker.
	 */
	public void setSize(String size) {
		this.size = size;
	}

	public String getSize() {
		return size;
	}

	private String size = null;

	/**
	 * A colour that is also applied as the marker colour.
	 */
	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	private String color = null;

	/**
	 * The dot size of the marker.
	 */
	public void setDotsize(String dotsize) {
		this.dotsize = dotsize;
	}

	public String getDotsize() {
		return dotsize;
	}

	private String dotsize = null;

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}

	private Marker marker = null;
}
