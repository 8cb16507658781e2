package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.LegendObject;
import lt.selmera.util.ParseUtil;

/**
 * JSF component for the chart legend. It builds a LegendObject from up to thirteen tag attributes
 * when attached.
 */
public class LegendComponent extends AbstractChartComponent {
	public LegendComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.Legend";

	public Object getDescription() {
		return "hardcoded LegendComponent description";
	}

	/**
	 * Re-reads all attributes and replaces the LegendObject on each attach. A legend set earlier
	 * with setLegend, or field values set before attaching, do not survive. Attributes missing
	 * from the tag leave the matching legend property at its default.
	 */
	public void setParent(UIComponent parent) {
		super.setParent(parent);
		// Each attribute value must be a String or null; a value of any other type fails the cast
		// with a ClassCastException.
		setColor((String) getAttributes().get("color"));
		setFont((String) getAttributes().get("font"));
		setSize((String) getAttributes().get("size"));
		setStyle((String) getAttributes().get("style"));
		setMaxcolumns((String) getAttributes().get("maxcolumns"));
		setLayout((String) getAttributes().get("layout"));
		setOrientation((String) getAttributes().get("orientation"));
		setPosition((String) getAttributes().get("position"));
		setAlign((String) getAttributes().get("align"));
		setLabelhalign((String) getAttributes().get("labelhalign"));
		setLabelvalign((String) getAttributes().get("labelvalign"));
		setBgcolor((String) getAttributes().get("bgcolor"));
		setFgcolor((String) getAttributes().get("fgcolor"));

		setLegend(new LegendObject());
		// Text colour (color) and foreground colour (fgcolor) are separate attributes, each set on
		// its own legend property.
		if (color != null) {
			legend.setColor(color);
		}
		if (font != null) {
			legend.setFont(font);
		}
		// Size and maxcolumns are the only numeric attributes. Both go through
		// ParseUtil.parseInteger, and only when present.
		if (size != null) {
			legend.setSize(ParseUtil.parseInteger(size));
		}
		if (style != null) {
			legend.setStyle(style);
		}
		if (maxcolumns != null) {
			legend.setMaxcolumns(ParseUtil.parseInteger(maxcolumns));
		}
		if (layout != null) {
			legend.setLayout(layout);
		}
		if (orientation != null) {
			legend.setOrientation(orientation);
		}
		if (position != null) {
			legend.setPosition(position);
		}
		if (align != null) {
			legend.setAlign(align);
		}
		if (labelhalign != null) {
			legend.setLabelhalign(labelhalign);
		}
		if (labelvalign != null) {
			legend.setLabelvalign(labelvalign);
		}
		// Background and foreground colours are passed on as strings, not converted to colour
		// objects as in the grid component.
		if (bgcolor != null) {
			legend.setBgcolor(bgcolor);
		}
		if (fgcolor != null) {
			legend.setFgcolor(fgcolor);
		}

	}

	/**
	 * The colour of the legend text.
	 */
	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	private String color = null;

	/**
	 * The font type of the legend text.
	 */
	public void setFont(String font) {
		this.font = font;
	}

	public String getFont() {
		return font;
	}

	private String font = null;

	/**
	 * The size of the legend text.
	 */
	public void setSize(String size) {
		this.size = size;
	}

	public String getSize() {
		return size;
	}

	private String size = null;

	/**
	 * The style of the legend text.
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return style;
	}

	private String style = null;

	/**
	 * The maximum number of legend columns.
	 */
	public void setMaxcolumns(String maxcolumns) {
		this.maxcolumns = maxcolumns;
	}

	public String getMaxcolumns() {
		return maxcolumns;
	}

	private String maxcolumns = null;

	/**
	 * Layout specifies how the legend entries will be laid out.
	 */
	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getLayout() {
		return layout;
	}

	private String layout = null;

	/**
	 * The orientation of the legend.
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getOrientation() {
		return orientation;
	}

	private String orientation = null;

	/**
	 * Position specifies where the legend will be placed.
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	public String getPosition() {
		return position;
	}

	private String position = null;

	/**
	 * Align specifies how the legend will be aligned.
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	public String getAlign() {
		return align;
	}

	private String align = null;

	/**
	 * Labelhalign specifies how the legend labels will be horizontally aligned.
	 */
	public void setLabelhalign(String labelhalign) {
		this.labelhalign = labelhalign;
	}

	public String getLabelhalign() {
		return labelhalign;
	}

	private String labelhalign = null;

	/**
	 * Labelvalign specifies how the legend labels will be vertically aligned.
	 */
	public void setLabelvalign(String labelvalign) {
		this.labelvalign = labelvalign;
	}

	public String getLabelvalign() {
		return labelvalign;
	}

	private String labelvalign = null;

	/**
	 * The background colour of the legend.
	 */
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	private String bgcolor = null;

	/**
	 * The foreground colour of the legend.
	 */
	public void setFgcolor(String fgcolor) {
		this.fgcolor = fgcolor;
	}

	public String getFgcolor() {
		return fgcolor;
	}

	private String fgcolor = null;

	public void setLegend(LegendObject legend) {
		this.legend = legend;
	}

	public LegendObject getLegend() {
		return legend;
	}

	private LegendObject legend = null;
}
