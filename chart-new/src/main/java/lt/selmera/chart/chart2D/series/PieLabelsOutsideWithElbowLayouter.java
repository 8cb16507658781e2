/*
 * Extends the outside layouter with two-segment leader lines from each slice to its label.
 * Placement and overlap correction run first, so the lines reach the final rectangles. CIRCULAR
 * alignment selects circular placement and every other alignment selects the column layout. For
 * each entry, the lines start near the slice rim, go vertically to the label's middle height, then
 * run horizontally to the label's nearer edge.
 */
package lt.selmera.chart.chart2D.series;

import java.util.List;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class PieLabelsOutsideWithElbowLayouter extends PieLabelsOutsideLayouter {

	private static final long serialVersionUID = -1462233462871082336L;
	
	@Override
	public void layout(List<PieSliceLabelEntry> pieLabelList, Projector projector) {
		this.pieLabelList = pieLabelList;
		if(labelAlignment == PieLabelAlignment.CIRCULAR)
			layoutCircular(projector);
		else
			layoutLeftRight(projector);

		corectLabel();
		calculateLineWithElbow(projector);
	}
	
	private void calculateLineWithElbow(Projector projector) {
		
		boolean pieDifficult = isPieDifficult();
		int size = pieLabelList.size();
		for(int i=0; i<size; i++)
		{
			PieSliceLabelEntry task = pieLabelList.get(i);
			double sliceHalfAngle = task.getStartAngle() + task.getHalfAngle();
			// Repeated subtraction brings any multiple of 360 back into [0, 360).
			while(sliceHalfAngle >= 360)
				sliceHalfAngle -= 360;

			Line2D[] lines;
			Point2D pointC = null;
			Rectangle2D labelPositionRect = task.getLabelPosition();
			if(pieDifficult)
			{
				// When isPieDifficult is true, lines start on the outer rim. Otherwise they start
				// 5 percent of the ring width inside it: radius 0.3 and inner 0.1 give 0.29.
				pointC = calculateLabelPosition(task.getExplodeRadius() + task.getRadius(), (task.getStartAngle() + task.getHalfAngle()), task.getCenter());
				projector.project(pointC, pointC);
			}
			else
			{
				pointC = calculateLabelPosition(task.getExplodeRadius() + (((task.getRadius() - (task.getRadius() - task.getInner()) * 0.05))), (task.getStartAngle() + task.getHalfAngle()), task.getCenter());
				projector.project(pointC, pointC);
			}

			double x1 = pointC.x;
			double y1 = pointC.y;

			// elbow point: straight from the slice to the label's vertical middle
			double x2 = pointC.x;
			double y2 = labelPositionRect.y + labelPositionRect.height * .5;

			double x3,y3;
			// Bisectors in [90, 270) end at the label's right edge midpoint and all others at its
			// left edge midpoint.
			if(sliceHalfAngle >= 90 && sliceHalfAngle < 270){
				x3 = labelPositionRect.x+labelPositionRect.width;
				y3 = labelPositionRect.y+labelPositionRect.height * .5;
			}
			else{
				x3 = labelPositionRect.x;
				y3 = labelPositionRect.y + labelPositionRect.height * .5;
			}

			// The first segment keeps x fixed so it is vertical, and the second keeps y fixed so
			// it is horizontal.
			lines = new Line2D[] { new Line2D(x1, y1, x2, y2),
					new Line2D(x2, y2, x3, y3) };
			task.setLines(lines);
		}
	}
}
