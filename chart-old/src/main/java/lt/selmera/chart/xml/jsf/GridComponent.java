package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.GridObject;
import lt.selmera.util.ParseUtil;

/**
 * JSF component describing a background grid.
 */
public class GridComponent extends AbstractChartComponent {
	public GridComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.Grid";

	public Object getDescription() {
		return "hardcoded GridComponent description";
	}

	/**
	 * Rebuilds the GridObject on each attach. Colours are converted with ParseUtil.getColor here,
	 * whereas the other components in this package pass colour strings through.
	 */
	public void setParent(UIComponent parent) {
		super.setParent(parent);
		// Each attribute must be a String or null, or the cast throws ClassCastException.
		setXaxis((String) getAttributes().get("xaxis"));
		setYaxis((String) getAttributes().get("yaxis"));
		setBgcolor((String) getAttributes().get("bgcolor"));
		setBgcolor2((String) getAttributes().get("bgcolor2"));
		setLinecolor((String) getAttributes().get("linecolor"));
		setFillstyle((String) getAttributes().get("fillstyle"));

		grid = new GridObject();
		if (bgcolor != null) {
			grid.setBgcolor(ParseUtil.getColor(bgcolor));
		}
		if (bgcolor2 != null) {
			grid.setBgcolor2(ParseUtil.getColor(bgcolor2));
		}
		// Fill style and both axis names are copied even when null. An absent attribute therefore
		// sets null on the grid rather than leaving its default.
		grid.setFillstyle(fillstyle);
		if (linecolor != null) {
			grid.setLineColor(ParseUtil.getColor(linecolor));
		}
		grid.setXaxisName(xaxis);
		grid.setYaxisName(yaxis);
	}

	/**
	 * The bgcolor of the grid object.
	 */
	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	private String bgcolor = null;

	/**
	 * The bgcolor2 of the grid.
	 */
	public String getBgcolor2() {
		return bgcolor2;
	}

	public void setBgcolor2(String bgcolor2) {
		this.bgcolor2 = bgcolor2;
	}

	private String bgcolor2 = null;

	/**
	 * The fillstyle for drawing the background of the grid.
	 */
	public String getFillstyle() {
		return fillstyle;
	}

	public void setFillstyle(String fillstyle) {
		this.fillstyle = fillstyle;
	}

	private String fillstyle = null;

	/**
	 * name of the y-axis this grid belongs to.
	 */
	public String getYaxis() {
		return yaxis;
	}

	public void setYaxis(String yaxis) {
		this.yaxis = yaxis;
	}

	private String yaxis = null;

	/**
	 * The line colour of the grid.
	 */
	public String getLinecolor() {
		return linecolor;
	}

	public void setLinecolor(String linecolor) {
		this.linecolor = linecolor;
	}

	private String linecolor = null;

	/**
	 * name of the x-axis this grid belongs to.
	 */
	public String getXaxis() {
		return xaxis;
	}

	public void setXaxis(String xaxis) {
		this.xaxis = xaxis;
	}

	private String xaxis = null;

	public GridObject getGrid() {
		return grid;
	}

	public void setGrid(GridObject grid) {
		this.grid = grid;
	}

	private GridObject grid = null;
}
