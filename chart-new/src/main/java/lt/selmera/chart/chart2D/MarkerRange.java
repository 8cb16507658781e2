package lt.selmera.chart.chart2D;

import lt.selmera.chart.AbstractChartMarker;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.MarkerPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A marker range shows a section in a graph. The section can be shown by
 * coloring the area under the graph.
 * 
 * 
 */
public abstract class MarkerRange extends AbstractChartMarker {

	private static final long serialVersionUID = -5474155340578394901L;

	protected final PlaneMapper mapper;
	protected Object min, max;
	private Rectangle2D bounds;
	protected Image fillImage;

	public MarkerRange(PlaneMapper mapper, AxisMapper axisMapper) {
		super(axisMapper);
		// Labels are centred unless setLabelPosition sets another alignment.
		style.setTag("markerRange");
		style.setProperty("label", "alignment", Alignment.CENTER);
		this.mapper = mapper;

	}

	/**
	 * Position of the label along line in range [0, 1]. Alignment sticks the
	 * label next to (left, bottom, right, top) of the marker range.
	 * 
	 * @param position
	 */
	public void setLabelPosition(double position, Alignment labelAlignment) {
		// Rejects NaN, infinities and the two extreme values themselves.
		if (Double.isNaN(position) || Double.isInfinite(position) || position <= -Double.MAX_VALUE
				|| position >= Double.MAX_VALUE) {
			throw new IllegalArgumentException("Position must be a number.");
		}
		style.setObject("label", "position", Double.valueOf(position));
		style.setProperty("label", "alignment", labelAlignment);
	}

	/**
	 * Position of the label along line in range [0, 1]. Orientation refers to
	 * VERTICAL or HORIZONTAL (alignment used to stick label next to (left,
	 * bottom, right, top) of the marker range)
	 * 
	 * @param position
	 */
	public void setLabelPosition(double position, Alignment labelAlignment, Orientation orientation) {
		setLabelPosition(position, labelAlignment);
		style.setProperty("label", "orientation", orientation);
	}

	/**
	 * Sets the range. Neither value may be null and 'min' must map below 'max'
	 * on the axis.
	 * 
	 * @param min
	 * @param max
	 */
	public void setRange(Object min, Object max) {
		if (min == null || max == null) {
			throw new IllegalArgumentException("min and max values can't be null.");
		}

		double dMin = this.axisMapper.map(min);
		double dMax = this.axisMapper.map(max);

		// The order is checked on mapped ratios, not raw values, so an axis that maps in reverse
		// needs the raw values reversed too.
		if (dMin >= dMax) {
			throw new IllegalArgumentException("min must be less than max.");
		}

		this.min = min;
		this.max = max;
	}

	protected abstract Rectangle2D getLabelBounds(AbstractGraphics g, double min, double max, Point2D start, Point2D end,
			TextPainter textPainter);

	protected abstract Rectangle2D setBounds(double dMin, double dMax);

	protected abstract void drawRange(AbstractGraphics g, Rectangle2D r);

	@Override
	public void draw(AbstractGraphics g) {
		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();

		// Nothing is drawn until setRange has been called.
		if (min == null || max == null) {
			return;
		}
		double dMin = this.axisMapper.map(min);
		double dMax = this.axisMapper.map(max);

		// truncate to 0..1 range
		if (dMin < 0) {
			dMin = 0;
		}
		if (dMax > 1) {
			dMax = 1;
		}

		if ((dMin <= 0 && dMax <= 0) || (dMin >= 1 && dMax >= 1)) {
			return;
		}

		// Kept for getChartObjectBounds; it holds null until the first draw and the last drawn
		// rectangle after that.
		this.bounds = setBounds(dMin, dMax);
		Rectangle2D boundsClip = g.getClipBounds();
		// Works on a copy, so the projector's area is left as it is. The leftmost pixel column is
		// excluded from the clip.
		Rectangle2D areaClip = new Rectangle2D(getChart().projector().getProjectionAreaReference());
		areaClip.x += 1;
		areaClip.width -= 1;

		Rectangle2D.intersect(boundsClip, areaClip, areaClip);

		g.setClip(areaClip);

		drawRange(g, this.bounds);

		drawLabel(g, this.bounds, dMin, dMax);

		objectsMap.mapChartObject(this, MarkerPaintTags.DEFAULT, this.bounds);

		// Restores the clip saved before drawing, so later painting is not confined to the plot
		// area.
		g.setClip(boundsClip);
	}

	protected void drawLabel(AbstractGraphics g, Rectangle2D r, double dMin, double dMax) {
		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();

		// draw label
		if (!isLabelEmpty()) {

			TextPainter textPainter;
			Orientation textPainterOrientation = (Orientation) style.getProperty("label", "orientation");
			if (textPainterOrientation == Orientation.VERTICAL) {
				textPainter = new Rotated90TextPainter(label);
			} else {
				textPainter = new TextPainter(label);
			}

			// Start and end are the bottom-left and bottom-right corners of the range.
			Rectangle2D lr = getLabelBounds(g, dMin, dMax, new Point2D(r.x, r.y + r.height),
					new Point2D(r.x + r.width, r.y + r.height), textPainter);

			// The label is dropped, not clipped, when it is taller than the range.
			if (lr.height > r.height) {
				return;
			}

			g.setFont(textStyle.getFont(MarkerTextPaintTags.LABEL));
			ShapePainter.paint(g, MarkerTextPaintTags.LABEL, getPaintMode(), lr, style);

			objectsMap.mapChartObject(this, MarkerTextPaintTags.LABEL, lr);

			g.setColor(textStyle.getColor(MarkerTextPaintTags.LABEL));

			textPainter.setVerticalAlignment(Alignment.CENTER);
			textPainter.setHorizontalAlignment(Alignment.CENTER);

			textPainter.paint(g, lr);
		}
	}

	public Object getMin() {
		return min;
	}

	public Object getMax() {
		return max;
	}

	@Override
	public Rectangle2D getChartObjectBounds() {
		return bounds;
	}

}
