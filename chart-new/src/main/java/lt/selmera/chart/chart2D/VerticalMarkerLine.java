/*
 * Draws a vertical marker line at the marker's axis level across the chart's projection area, with
 * an optional label. It also records hit shapes in the chart's object map so the line and label
 * can be found by position. draw maps the level to a fraction and projects the line's two ends
 * through a copy of the projector narrowed to the axis's projection range. It then paints the
 * line, sizes, aligns and clamps the label box, fills the box, and paints the text.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Stroke;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.MarkerPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class VerticalMarkerLine extends MarkerLine {

	private static final long serialVersionUID = 926350382540484387L;

	/**
	 * Creates a new instance of this MarkerLine.
	 */
	public VerticalMarkerLine(PlaneMapper planeMapper, AxisMapper axisMapper) {
		super(planeMapper, axisMapper);
	}

	public VerticalMarkerLine(Axis axis) {
		// Pairs the axis's own mapper with a new PlaneMapper2D.
		this(new PlaneMapper2D(), axis.getMapper());
	}

	/**
	 * Draws this MarkerLine to the specified AbstractGraphics.
	 */
	public void draw(AbstractGraphics aG) {
		ChartObjectsMap chartObjectsMap = getChart().container()
				.getChartObjectsMap();
		Stroke stroke = this.paintStyle.getStroke();
		// The stroke is set before the level checks, so it stays on the graphics even when nothing
		// is drawn.
		Graphics2DFallback.strategy.setStroke(aG, stroke);
		if (this.level == null)
			return;

		// A level that maps outside 0..1 lies outside the axis range, so nothing is drawn or
		// registered.
		double mapLevel = this.axisMapper.map(this.level);
		if (mapLevel < 0 || mapLevel > 1)
			return;

		// The projector is cloned because its projection area is changed below, and that change
		// must not reach the chart's projector.
		Projector prj = (Projector) getChart().projector().clone();
		Rectangle2D prjArea = prj.getProjectionAreaReference();
		double minPrjRange = this.axisMapper.getProjectionRange()
				.getMinimum().doubleValue();
		double maxPrjRange = this.axisMapper.getProjectionRange()
				.getMaximum().doubleValue();
		double x = prjArea.x;
		double w = prjArea.width;
		// Insets the area by the floor of the line width: a width of 3 shrinks the height by 3 and
		// moves the top down by 1.5, keeping the wide stroke inside the area.
		double safelyDelta = 0d;
		if (stroke != null && stroke instanceof BasicStroke) {
			safelyDelta = Math.floor(((BasicStroke) stroke).getLineWidth());
		}

		double h = prjArea.height - safelyDelta;
		if (h < 0d) {
			h = 0d;
		}
		double y = prjArea.y + safelyDelta / 2d;

		// Narrows the area horizontally to the axis's share: an area at x 10 with width 200 and a
		// range of 0.25 to 0.75 gives x 60 and width 100.
		prj.setProjectionArea(new Rectangle2D(x + w * minPrjRange, y, w
				* (maxPrjRange - minPrjRange), h));

		// A second coordinate of 1 gives the upper end and 0 the lower; the label clamping below
		// treats upper.y as the top edge.
		Point2D upper = (Point2D) prj.project(this.mapper.map(mapLevel, 1));
		Point2D lower = (Point2D) prj.project(this.mapper.map(mapLevel, 0));

		// Draws the outline
		ShapePainter.paintOutline(aG, MarkerPaintTags.DEFAULT, new Line2D(
				upper.x, upper.y, lower.x, lower.y), this.style);
		// The hit shape is the line widened by 2 on each side and extended 2 past both ends, so a
		// thin line is still easy to hit.
		Polygon2D hitShape = new Polygon2D();
		hitShape.addPoint(Double.valueOf(upper.x - 2d), Double
				.valueOf(upper.y - 2d));
		hitShape.addPoint(Double.valueOf(upper.x + 2d), Double
				.valueOf(upper.y - 2d));
		hitShape.addPoint(Double.valueOf(lower.x + 2d), Double
				.valueOf(lower.y + 2d));
		hitShape.addPoint(Double.valueOf(lower.x - 2d), Double
				.valueOf(lower.y + 2d));
		hitShape.close();

		// Draws the label
		if (!isLabelEmpty()) {
			Font f = this.textStyle.getFont(MarkerTextPaintTags.DEFAULT);
			// The DEFAULT-tag font is kept unless it is missing, or it merely equals the style's
			// general font while the LABEL font differs, in which case the LABEL font is used; the
			// text colour below follows the same rule.
			if (f == null
					|| (f.equals(this.textStyle.getFont()) && !f
							.equals(this.textStyle
									.getFont(MarkerTextPaintTags.LABEL))))
				f = this.textStyle.getFont(MarkerTextPaintTags.LABEL);
			aG.setFont(f);

			Double labelPosition = (Double) this.style.getObject("label",
					"position");
			Point2D labelPoint = (Point2D) prj.project(this.mapper.map(
					mapLevel, labelPosition.doubleValue()));

			TextPainter tp;

			// Vertical orientation rotates the text by 90 degrees, unless Chart2D.mode is nonzero.
			if ((Orientation) this.style.getProperty("label", "orientation") == Orientation.VERTICAL) {
				tp = new Rotated90TextPainter(this.label);
				if (Chart2D.mode != 0)
					tp = new TextPainter(this.label);
			} else {
				tp = new TextPainter(this.label);
			}

			tp.setVerticalMargin(0);
			tp.setHorizontalMargin(30);
			Dimension tpDimension = tp.getMinimumSize(aG);
			// The box starts centred on the point at the labelPosition fraction along the line.
			Rectangle2D labelBounds = new Rectangle2D(labelPoint.x
					- tpDimension.width / 2d, labelPoint.y
					- tpDimension.height / 2d, tpDimension.width,
					tpDimension.height);
			Alignment align = (Alignment) this.style.getProperty("label",
					"alignment");

			// don't let label be outside the area
			if (labelBounds.y < upper.y)
				labelBounds.y = upper.y;
			// If the box is taller than the line, this second clamp wins and the box top ends up
			// above upper.y.
			if (labelBounds.y + labelBounds.height > lower.y)
				labelBounds.y = lower.y - labelBounds.height;

			switch (align) {
			case TOP:
			case RIGHT:
				// Shifts right by half the width plus 2 (32 for a width of 60), so the box starts
				// just right of the line; labelPoint is then reused to hold the area's right edge
				// at the same height.
				labelBounds.x += (double) (tpDimension.width) / 2d + 2d;
				// don't let label be outside the area
				prj.project(this.mapper.map(1d, labelPosition
						.doubleValue()), labelPoint);
				if (labelBounds.x + labelBounds.width > labelPoint.x) {
					labelBounds.x = labelPoint.x - labelBounds.width;
				}
				break;
			case BOTTOM:
			case LEFT:
				// Mirrors the right shift, placing the box left of the line and stopping it at the
				// area's left edge.
				labelBounds.x -= (double) (tpDimension.width) / 2d + 2d;
				// don't let label be outside the area
				prj.project(this.mapper.map(0d, labelPosition
						.doubleValue()), labelPoint);
				if (labelBounds.x < labelPoint.x) {
					labelBounds.x = labelPoint.x;
				}
				break;
			default:
				break;
			}

			// draws label border
			ShapePainter.paint(aG, MarkerTextPaintTags.LABEL,
					PaintMode.FILL_PAINT, new Rectangle2D(labelBounds.x,
							labelBounds.y, labelBounds.width,
							labelBounds.height), this.style);

			// Both hit shapes are registered before the text is painted.
			chartObjectsMap.mapChartObject(this,
					MarkerPaintTags.DEFAULT, hitShape);
			chartObjectsMap.mapChartObject(this, MarkerTextPaintTags.LABEL,
					labelBounds);

			// draws label text
			Color color = this.textStyle
					.getColor(MarkerTextPaintTags.DEFAULT);
			if (color == null
					|| color.equals(this.textStyle.getColor())
					&& !color.equals(this.textStyle
							.getColor(MarkerTextPaintTags.LABEL)))
				color = this.textStyle.getColor(MarkerTextPaintTags.LABEL);
			aG.setColor(color);
			tp.paint(aG, labelBounds);
			// Without a label, or when Chart2D.mode is nonzero, execution reaches the line's
			// registration below.
			if (Chart2D.mode == 0)
				return;
		}
		chartObjectsMap.mapChartObject(this, MarkerPaintTags.DEFAULT,
				hitShape);
	}

}
