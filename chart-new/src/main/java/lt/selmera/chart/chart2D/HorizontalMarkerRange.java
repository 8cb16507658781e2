/*
 * Gives a marker range the horizontal layout: a full-width band between two axis ratios, filled
 * and edged on top and bottom. setBounds turns the ratios into a screen rectangle through the
 * plane mapper and the chart projector. getLabelBounds places a label at the band's vertical
 * middle and fits it between the given start and end points. Both reject ratios outside [0, 1] or
 * out of order.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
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

public class HorizontalMarkerRange extends MarkerRange {

	private static final long serialVersionUID = -1334467834921824554L;

	public HorizontalMarkerRange(PlaneMapper mapper, AxisMapper axisMapper) {
		super(mapper, axisMapper);
	}
	
	public HorizontalMarkerRange(Axis axisX1) {
		// The plane mapper is always a new PlaneMapper2D, and the axis mapper comes from the given
		// axis.
		this(new PlaneMapper2D(), axisX1.getMapper());
	}

	@Override
	protected void drawRange(AbstractGraphics g, Rectangle2D r) {
		ShapePainter.paintFill(g, MarkerPaintTags.DEFAULT, getPaintMode(), new Rectangle2D(r.x, r.y, r.width, r.height),
				style);
		// Only the bottom and top edges are outlined; the sides are left open. The right end stops
		// one pixel short of r.x + r.width.
		ShapePainter.paintOutline(g, MarkerPaintTags.DEFAULT, new Line2D(r.x, r.y + r.height, r.x + r.width - 1, r.y
				+ r.height), style);
		ShapePainter.paintOutline(g, MarkerPaintTags.DEFAULT, new Line2D(r.x, r.y, r.x + r.width - 1, r.y), style);
	}

	@Override
	protected Rectangle2D setBounds(double minRatio, double maxRatio) {

		if (minRatio >= maxRatio) {
			throw new IllegalArgumentException("min must be less than max");
		}

		if (minRatio < 0 || minRatio > 1 || maxRatio < 0 || maxRatio > 1) {
			throw new IllegalArgumentException("min and max values must be from range [0..1]");
		}

		Projector p = getChart().projector();

		Point2D pt = new Point2D();

		// Plane point (0, minRatio) gives the y of the range minimum.
		mapper.map(0, minRatio, pt);

		p.project(pt, pt);

		double sy = pt.y;

		// Plane point (0, maxRatio) supplies both the left x and the y of the range maximum.
		mapper.map(0, maxRatio, pt);
		p.project(pt, pt);

		double sx = pt.x;
		double ey = pt.y;

		mapper.map(1, maxRatio, pt);
		p.project(pt, pt);

		double ex = pt.x;

		// The left edge moves in by one pixel and the width shrinks to match. The height sy - ey
		// is positive only when the projector places higher ratios at smaller y.
		return new Rectangle2D(sx + 1, ey, ex - sx - 1, sy - ey);
	}

	@Override
	protected Rectangle2D getLabelBounds(AbstractGraphics g, double minRatio, double maxRatio, Point2D start,
			Point2D end, TextPainter textPainter) {

		if (minRatio >= maxRatio) {
			throw new IllegalArgumentException("min must be less than max");
		}

		if (minRatio < 0 || minRatio > 1 || maxRatio < 0 || maxRatio > 1) {
			throw new IllegalArgumentException("min and max values must be from range [0..1]");
		}

		Projector p = getChart().projector();

		g.setFont(textStyle.getFont());
		Double labelPositionRatio = (Double) style.getObject("label", "position");
		// A missing position falls back to 0.0, the left end of the band.
		if (labelPositionRatio == null) {
			labelPositionRatio = 0.0;
		}

		Point2D labelPoint = new Point2D();
		// The label is centred vertically in the band, e.g. ratios 0.2 and 0.6 give 0.4.
		mapper.map(labelPositionRatio.doubleValue(), (maxRatio + minRatio) * 0.5, labelPoint);
		p.project(labelPoint, labelPoint);
		
		textPainter.setVerticalMargin(0);
		textPainter.setHorizontalMargin(40);

		Dimension textSize = textPainter.getMinimumSize(g);
		
		Rectangle2D lr = new Rectangle2D(labelPoint.x - textSize.width / 2, labelPoint.y - textSize.height / 2,
				textSize.width, textSize.height);

		// adjust label y position
		Alignment labelAlignment = (Alignment) style.getProperty("label", "alignment");

		// make sure that label stays within the range
		if (lr.x < start.x) {
			// Unlike the marker line, an overflow on the right trims the width instead of shifting
			// the label, so a label wider than the band is cut at end.x.
			lr.x = start.x;
		}
		if (lr.x + lr.width > end.x) {
			lr.width = end.x - lr.x;
		}

		// LEFT/BOTTOM increase y and RIGHT/TOP decrease y by half the text height plus 2; CENTER
		// leaves the label in the middle.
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
		return lr;
	}

}
