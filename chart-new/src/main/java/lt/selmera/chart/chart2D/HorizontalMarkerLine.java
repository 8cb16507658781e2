/*
 * Draws a horizontal marker line at one axis level across the full plot width, optionally with a
 * text label, and records its screen areas in the chart objects map. The level is turned into a
 * 0..1 ratio by the axis mapper. That ratio is placed on the plane by the plane mapper and then
 * projected to screen coordinates with a projector clone whose area is narrowed to the axis
 * projection range. The label rectangle is then fitted onto the line and shifted by alignment.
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
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Horizontal line with label. It spans on x axis.
 *  
 */
public class HorizontalMarkerLine extends MarkerLine {

	private static final long serialVersionUID = 3511764024001404992L;

	public HorizontalMarkerLine(PlaneMapper mapper, AxisMapper axisMapper) {
		super(mapper, axisMapper);
	}

	/**
	 * The plane mapper is always a new PlaneMapper2D, and the axis mapper comes from the given
	 * axis.
	 */
	public HorizontalMarkerLine(Axis axisX1) {
		this(new PlaneMapper2D(), axisX1.getMapper());
	}

	@Override
	public void draw(AbstractGraphics g) {
		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
		Stroke s = paintStyle.getStroke();

		// Without a level there is nothing to draw, and nothing is mapped in the objects map
		// either.
		if (level == null) {
			return;
		}
		// Ratios outside [0, 1] are off the visible axis span, so the line is skipped rather than
		// drawn outside the plot.
		double axisX1LevelRatio = axisMapper.map(level);
		if (axisX1LevelRatio < 0 || axisX1LevelRatio > 1) {
			return;
		}

		// The projector is cloned because its projection area is changed below, and that change
		// must not leak into the chart's own projector.
		Projector p = (Projector) getChart().projector().clone();
		Rectangle2D projectorRange = p.getProjectionAreaReference();

		double minRange = this.axisMapper.getProjectionRange().getMinimum().doubleValue();
		double maxRange = this.axisMapper.getProjectionRange().getMaximum().doubleValue();

		double startY = projectorRange.y;
		double plotHeight = projectorRange.height;

		// The stroke width insets the area horizontally so a thick line does not spill past the
		// plot edges; any other Stroke type counts as width 0.
		double lineWidth = 0;
		if (s != null && s instanceof BasicStroke) {
			lineWidth = ((BasicStroke) s).getLineWidth();
		}
		double width = projectorRange.width - lineWidth;
		if (width < 0) {
			width = 0;
		}
		// Vertical extent follows the axis projection range, e.g. plotHeight 200, startY 10, range
		// 0.25..0.75 gives y = 200 - 150 + 10 = 60 and height 100.
		Rectangle2D r = new Rectangle2D(projectorRange.x + lineWidth / 2.0, plotHeight - plotHeight * maxRange + startY,
				width, plotHeight * (maxRange - minRange));
		p.setProjectionArea(r);

		Point2D pnt1 = new Point2D();

		// Plane x 0 and x 1 are the left and right ends of the line at the level ratio.
		mapper.map(0, axisX1LevelRatio, pnt1);
		p.project(pnt1, pnt1);
		// Flooring snaps the endpoints to whole pixels.
		double sx = Math.floor(pnt1.x);
		double sy = Math.floor(pnt1.y);

		mapper.map(1, axisX1LevelRatio, pnt1);
		p.project(pnt1, pnt1);
		double ex = Math.floor(pnt1.x);
		double ey = Math.floor(pnt1.y);

		Line2D line = new Line2D(sx, sy, ex, ey);
		ShapePainter.paintOutline(g, MarkerPaintTags.DEFAULT, line, this.style);

		// The hit area is padded by 2 pixels on every side so a 1 pixel line is still easy to
		// pick.
		Rectangle2D bounds = new Rectangle2D();
		bounds.setFrame(sx - 2, sy - 2, ex - sx + 4, ey - sy + 4);

		// draw label
		if (!isLabelEmpty()) {
			Font f = textStyle.getFont(MarkerTextPaintTags.DEFAULT);
			// The DEFAULT font is used unless it is missing or is only the general font while a
			// distinct LABEL font is set, in which case the LABEL font wins.
			if (f == null || (f.equals(textStyle.getFont()) && !f.equals(textStyle.getFont(MarkerTextPaintTags.LABEL)))) {
				f = textStyle.getFont(MarkerTextPaintTags.LABEL);
			}
			g.setFont(f);

			Double labelPosition = (Double) style.getObject("label", "position");

			Point2D labelPoint = new Point2D();
			// The label position is a 0..1 ratio along the line, placed at the same level ratio as
			// the line.
			mapper.map(labelPosition.doubleValue(), axisX1LevelRatio, labelPoint);
			p.project(labelPoint, labelPoint);

			AbstractTextPainter textPainter;
			Orientation textPainterOrientation = (Orientation) style.getProperty("label", "orientation");
			if (textPainterOrientation == Orientation.VERTICAL) {
				textPainter = new Rotated90TextPainter(label);
			} else {
				textPainter = new TextPainter(label);
			}

			textPainter.setVerticalMargin(0);
			textPainter.setHorizontalMargin(40);

			Dimension textSize = textPainter.getMinimumSize(g);

			// The label rectangle starts centred on the projected label point.
			Rectangle2D lr = new Rectangle2D(labelPoint.x - textSize.width / 2.0, labelPoint.y - textSize.height / 2.0,
					textSize.width, textSize.height);

			// adjust label y position
			Alignment labelAlignment = (Alignment) style.getProperty("label", "alignment");

			// make sure that label stays within the line
			if (lr.x < sx) {
				// Shifting keeps the label inside the line ends; when the label is wider than the
				// line, the right-end rule runs last and decides its place.
				lr.x = sx;
			}
			if (lr.x + lr.width > ex) {
				lr.x = ex - lr.width;
			}

			// LEFT/BOTTOM increase y by half the text height plus 2 and RIGHT/TOP decrease it by
			// the same amount, so the label sits beside the line instead of on it; other
			// alignments keep it centred.
			switch (labelAlignment) {
			case LEFT:
			case BOTTOM:
				lr.y = lr.y + textSize.height / 2 + 2;
				break;
			case RIGHT:
			case TOP:
				lr.y = lr.y - textSize.height / 2 - 2;
				break;
			default:
				break;
			}

			// The label background is filled before the text so the text paints over it.
			ShapePainter.paint(g, MarkerTextPaintTags.LABEL, PaintMode.FILL_PAINT, lr, style);
			objectsMap.mapChartObject(this, MarkerPaintTags.DEFAULT, bounds);
			objectsMap.mapChartObject(this, MarkerTextPaintTags.LABEL, lr);

			Color c = textStyle.getColor(MarkerTextPaintTags.DEFAULT);
			// Text colour is chosen by the same rule as the font.
			if (c == null || (c.equals(textStyle.getColor()) && !c.equals(textStyle.getColor(MarkerTextPaintTags.LABEL)))) {
				c = textStyle.getColor(MarkerTextPaintTags.LABEL);
			}
			g.setColor(c);
			textPainter.paint(g, lr);
		} else {
			// Without a label only the padded line bounds are registered.
			objectsMap.mapChartObject(this, MarkerPaintTags.DEFAULT, bounds);
		}
	}

}
