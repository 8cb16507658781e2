package lt.selmera.chart.chart2D;

import lt.selmera.chart.AbstractChartMarker;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;

/**
 * A marker line presents a line parallel to an axis, with option of presenting
 * an accompaniment text.
 * 
 * 
 */
public abstract class MarkerLine extends AbstractChartMarker {

	private static final long serialVersionUID = -2624434344227094891L;


	/**
	 * Any value of the marker's axis. It is mapped through axisMapper only at draw time, and
	 * HorizontalMarkerLine skips drawing while it is null.
	 */
	protected Object level;
	protected final PlaneMapper mapper;
	
	public MarkerLine(PlaneMapper mapper, AxisMapper axisMapper) {
		super(axisMapper);
		// The "markerLine" tag selects which style entries apply to this marker.
		style.setTag("markerLine");
		this.mapper = mapper;
	}

	/**
	 * Position of the label along line in range [0, 1]. Alignment sticks the
	 * label next to (left, bottom, right, top) of the marker line.
	 * 
	 * @param position
	 */
	public void setLabelPosition(double position, Alignment labelAlignment) {
		// Position is stored without any range or NaN check.
		style.setObject("label", "position", Double.valueOf(position));
		style.setProperty("label", "alignment", labelAlignment);
	}

	/**
	 * Position of the label along line in range [0, 1]. Orientation refers to
	 * HORIZONTAL or VERTICAL (alignment used to stick label next to (left,
	 * bottom, right, top) of the marker line)
	 * 
	 * @param position
	 */
	public void setLabelPosition(double position, Alignment labelAlignment, Orientation orientation) {
		style.setObject("label", "position", Double.valueOf(position));
		style.setProperty("label", "alignment", labelAlignment);
		style.setProperty("label", "orientation", orientation);
	}

	/**
	 * Set this marker at specified level. Object must be a value of the
	 * marker's axis.
	 * 
	 * @param level
	 */
	public void setLevel(Object level) {
		this.level = level;
	}


	public Object getLevel() {
		return level;
	}
	
	@Override
	public int getSortPosition() {
		return 4;
	}
	
}
