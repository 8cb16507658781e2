package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Fill;
import lt.selmera.util.ParseUtil;

/**
 * JSF component describing a background fill.
 */
public class FillComponent extends AbstractChartComponent {
	/**
	 * A null renderer type means JSF looks up no separate renderer, so the component does its own
	 * encoding.
	 */
	public FillComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.Fill";

	public Object getDescription() {
		return "hardcoded FillComponent description";
	}

	/**
	 * Runs when the component is attached. It copies the tag attributes into the fields, then
	 * installs a new Fill, replacing any Fill set earlier. Attributes missing from the tag leave
	 * the matching Fill property at its default.
	 */
	public void setParent(UIComponent parent) {
		super.setParent(parent);
		// Each attribute must be a String or null, or the cast throws ClassCastException.
		setTransparency((String) getAttributes().get("transparency"));
		setBgcolor((String) getAttributes().get("bgcolor"));
		setFillstyle((String) getAttributes().get("fillstyle"));
		setBgcolor2((String) getAttributes().get("bgcolor2"));

		fill = new Fill();
		if (bgcolor != null) {
			fill.setBgColor(bgcolor);
		}
		if (transparency != null) {
			fill.setTransparency(ParseUtil.parseInteger(transparency));
		}
		if (fillstyle != null) {
			fill.setFillstyle(fillstyle);
		}
		if (bgcolor2 != null) {
			fill.setBgColor2(bgcolor2);
		}
	}

	/**
	 * The background colour of the fill.
	 */
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	private String bgcolor = null;

	/**
	 * The transparency of the fill, parsed as an integer.
	 */
	public void setTransparency(String transparency) {
		this.transparency = transparency;
	}

	public String getTransparency() {
		return transparency;
	}

	private String transparency = null;

	/**
	 * The style of the fill.
	 */
	public void setFillstyle(String fillstyle) {
		this.fillstyle = fillstyle;
	}

	public String getFillstyle() {
		return fillstyle;
	}

	private String fillstyle = null;

	/**
	 * The second background colour of the fill.
	 */
	public void setBgcolor2(String bgcolor2) {
		this.bgcolor2 = bgcolor2;
	}

	public String getBgcolor2() {
		return bgcolor2;
	}

	private String bgcolor2 = null;

	public void setFill(Fill fill) {
		this.fill = fill;
	}

	public Fill getFill() {
		return fill;
	}

	private Fill fill = null;
}
