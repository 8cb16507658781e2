/*
 * Places outside pie labels, then builds for each label a three-segment connector from its slice
 * to an underline beneath the label. Labels are laid out left-right or circularly, then corrected,
 * and only then are lines computed, because the lines read each label's final position. A label's
 * existing three-line array is reused and written in place.
 */
package lt.selmera.chart.chart2D.series;

import java.util.List;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Label layouter which connect slice with label by straight line
 * 
 */
public class PieLabelsOutsideWithLineLayouter extends PieLabelsOutsideLayouter {

	private static final long serialVersionUID = 5121986487622681143L;

	@Override
	public void layout(List<PieSliceLabelEntry> pieSliceLabelDescriptorList,
			Projector projector) {
		this.pieLabelList = pieSliceLabelDescriptorList;
		if (this.labelAlignment == PieLabelAlignment.LEFT_RIGHT) {
			layoutLeftRight(projector);
		} else {
			layoutCircular(projector);
		}
		corectLabel();
		calculateStraightLine(projector);
	}

	private void calculateStraightLine(Projector projector) {
		boolean difficultPie = isPieDifficult();
		int n = this.pieLabelList.size();
		double x1, y1, x2, y2, x3, y3;
		for (int i = 0; i < n; i++) {
			PieSliceLabelEntry label = this.pieLabelList.get(i);
			// Mid-slice angle, reduced below 360 for the half test below; e.g. start 350 plus half
			// 40 gives 390, which becomes 30, a right-side label.
			double angle = label.getStartAngle() + label.getHalfAngle();
			while (angle >= 360d)
				angle = angle - 360d;
			// start point
			Point2D q1 = calculateLabelPosition(label.getExplodeRadius()
					+ (label.getRadius() - (label.getRadius() - label.getInner())
							/ 6.0), label.getStartAngle()
					+ label.getHalfAngle(), label.getCenter());
			projector.project(q1, q1);

			// margin point
			Point2D q2 = calculateLabelPosition(label.getExplodeRadius()
					+ label.getRadius() + label.getPieMargin() * 0.5,
					label.getStartAngle() + label.getHalfAngle(), label
							.getCenter());
			projector.project(q2, q2);
			// label slice point
			Point2D q3 = calculateLabelPosition(label.getExplodeRadius()
					+ label.getRadius(), label.getStartAngle()
					+ label.getHalfAngle(), label.getCenter());
			projector.project(q3, q3);

			Rectangle2D pos = label.getLabelPosition();
			x2 = pos.x + pos.width;
			y2 = pos.y + pos.height;
			x1 = pos.x;
			y1 = pos.y + pos.height;
			// intersection of the slice ray with the label's bottom edge
			x3 = ((q1.x * q2.y - q1.y * q2.x) * (x1 - x2) - (q1.x - q2.x)
					* (x1 * y2 - y1 * x2))
					/ ((q1.x - q2.x) * (y1 - y2) - (q1.y - q2.y) * (x1 - x2));
			// x3 is where the q1-q2 ray crosses the horizontal bottom edge. If q1 and q2 share a
			// y, the divisor is zero and x3 becomes infinite or NaN, which fails both range tests,
			// so q3 is used.
			y3 = pos.y + pos.height;

			Line2D lineArray[] = label.getLines();
			if (lineArray == null || lineArray.length != 3) {
				lineArray = new Line2D[] { new Line2D(), new Line2D(),
						new Line2D() };
				label.setLines(lineArray);
			}
			if (angle >= 90d && angle < 270d) {
				// Difficult pies start the connector at the slice edge instead of inside the
				// slice.
				q1 = difficultPie ? q3 : q1;
				// point on line
				if (!(x3 < q3.x && x3 > pos.x + pos.width)) {
					// Left-half labels lie left of the slice, so the bend is kept only between the
					// label's right edge and q3; otherwise it collapses onto q3.
					x3 = q3.x;
					y3 = q3.y;
				}
				lineArray[0].setLine(q1.x, q1.y, x3, y3);
				lineArray[1].setLine(x3, y3, x2, y2);
				lineArray[2].setLine(x2, y2, x1, y1);
			} else {
				q1 = difficultPie ? q3 : q1;
				// point on line
				if (!(x3 > q3.x && x3 < pos.x)) {
					// Mirrored for right-half labels: the bend must lie between q3 and the label's
					// left edge.
					x3 = q3.x;
					y3 = q3.y;
				}
				lineArray[0].setLine(q1.x, q1.y, x3, y3);
				lineArray[1].setLine(x3, y3, x1, y1);
				lineArray[2].setLine(x1, y1, x2, y2);
			}
		}
	}
}
