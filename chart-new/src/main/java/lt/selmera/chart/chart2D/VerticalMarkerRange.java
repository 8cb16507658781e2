/*
 * Draws a marker range as a vertical band between two axis fractions, spanning the full plotted
 * height, with its label kept inside the band. MarkerRange calls three overrides. setBounds
 * projects the band's corners, and drawRange fills the band and outlines its two vertical edges.
 * getLabelBounds centres, clamps and aligns the label box.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.android.stubs.java.awt.Dimension;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.MarkerPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class VerticalMarkerRange extends MarkerRange {

	private static final long serialVersionUID = -7052224519763050127L;

	public VerticalMarkerRange(Axis axis) {
		this(new PlaneMapper2D(), axis.getMapper());
	}

	public VerticalMarkerRange(PlaneMapper planeMapper, AxisMapper axisMapper) {
		super(planeMapper, axisMapper);
	}

	@Override
	protected Rectangle2D getLabelBounds(AbstractGraphics aG, double min,
			double max, Point2D lower, Point2D upper, TextPainter labelPainter) {
		// Same precondition as setBounds: min strictly below max and both within 0..1, so equal
		// values such as 0.5 and 0.5 throw.
		if (min >= max) {
			throw new IllegalArgumentException("min must be less than max");
		}
		if (min < 0 || min > 1 || max < 0 || max > 1) {
			throw new IllegalArgumentException(
					"min and max values must be from range [0..1]");
		}

		Projector prj = getChart().projector();
		aG.setFont(this.textStyle.getFont());
		Double labelPosition = (Double) this.style.getObject("label",
				"position");
		// A missing position puts the label at the level-0 end of the band, centred horizontally
		// between min and max.
		if (labelPosition == null)
			labelPosition = 0d;
		Point2D labelPoint = (Point2D) prj.project(this.mapper.map(
				(max + min) / 2d, labelPosition.doubleValue()));

		labelPainter.setVerticalMargin(0);
		labelPainter.setHorizontalMargin(40);
		Dimension labelSize = labelPainter.getMinimumSize(aG);
		Rectangle2D labelBounds = new Rectangle2D(labelPoint.x - labelSize.width
				/ 2, labelPoint.y - labelSize.height / 2, labelSize.width,
				labelSize.height);
		Alignment align = (Alignment) this.style
				.getProperty("label", "alignment");

		// don't let label be outside the area
		if (labelBounds.x < lower.x)
			labelBounds.x = lower.x;
		// Overflow on the right shrinks the width instead of moving the box, so a label wider than
		// the band is cut to the band's width.
		if (labelBounds.x + labelBounds.width > upper.x)
			labelBounds.width = upper.x - labelBounds.x;

		switch (align) {
		case TOP:
		case RIGHT:
			// TOP and RIGHT lower y by half the label height plus 2, which is 12 for a height of
			// 20; BOTTOM and LEFT raise y by the same amount.
			labelBounds.y -= (double) (labelSize.height / 2 + 2);
			break;
		case BOTTOM:
		case LEFT:
			labelBounds.y += (double) (labelSize.height / 2 + 2);
			break;
		default:
			break;
		}
		// Insets the box by 1 on each side so it leaves the band's edge lines uncovered.
		labelBounds.width -= 2;
		labelBounds.x += 1;
		return labelBounds;
	}

	@Override
	protected Rectangle2D setBounds(double min, double max) {
		if (min >= max) {
			throw new IllegalArgumentException("min must be less than max");
		}
		if (min < 0 || min > 1 || max < 0 || max > 1) {
			throw new IllegalArgumentException(
					"min and max values must be from range [0..1]");
		}

		Projector prj = getChart().projector();
		// Three projections fix the corners: min at both ends gives the left x, the top y and the
		// height, and max at the lower end gives the right edge.
		Point2D lower1 = (Point2D) prj.project(this.mapper.map(min, 0));
		Point2D upper1 = (Point2D) prj.project(this.mapper.map(min, 1));
		Point2D lower2 = (Point2D) prj.project(this.mapper.map(max, 0));

		return new Rectangle2D(lower1.x, upper1.y,
				lower2.x - lower1.x, lower1.y
						- upper1.y);
	}

	@Override
	protected void drawRange(AbstractGraphics aG, Rectangle2D bounds) {
		ShapePainter.paintFill(
				aG,
				MarkerPaintTags.DEFAULT,
				getPaintMode(),
				new Rectangle2D(bounds.x, bounds.y,
						bounds.width, bounds.height),
				this.style);
		// Only the two vertical edges are outlined, leaving top and bottom open; the right edge's
		// top end sits 1 unit left of its bottom.
		ShapePainter.paintOutline(aG, MarkerPaintTags.DEFAULT, new Line2D(
				bounds.x, bounds.y + bounds.height,
				bounds.x, bounds.y), this.style);
		ShapePainter.paintOutline(aG, MarkerPaintTags.DEFAULT, new Line2D(
				bounds.x + bounds.width,
				bounds.y + bounds.height,
				bounds.x + bounds.width - 1d,
				bounds.y), this.style);
	}

}
