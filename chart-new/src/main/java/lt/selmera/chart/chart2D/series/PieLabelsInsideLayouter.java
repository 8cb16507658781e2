/*
 * Places pie slice labels within their slices. layout stores the list in the inherited
 * pieLabelList field and picks horizontal or rotated placement from labelAlignment. Both modes
 * take an anchor on the slice bisector, halfway across the ring for donut slices or halfway along
 * the radius otherwise. They project that anchor and store a rectangle of the label's full size,
 * marking the label as inside.
 */
package lt.selmera.chart.chart2D.series;

import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class PieLabelsInsideLayouter extends AbstractPieLabelsLayouter
{
	private static final long serialVersionUID = -6600810435379116196L;

	@Override
	public void layout(List<PieSliceLabelEntry> pieLabelList, Projector projector)
	{
		this.pieLabelList = pieLabelList;
		if(labelAlignment == PieLabelAlignment.HORIZONTAL)
			layouHorizontal(projector);
		else
			layoutRotated(projector);
	}

	private void layouHorizontal(Projector projector)
	{
		int size = pieLabelList.size();
		for(int i=0; i<size; i++)
		{
			PieSliceLabelEntry task = pieLabelList.get(i);
			Point2D labelPositionPoint2D = null;
			if(task.getInner() != 0)
			{
				// For a ring, the distance is explode radius plus the mean of the outer and inner
				// radius; radius 0.3, inner 0.1 and no explosion give 0.2.
				labelPositionPoint2D = calculateLabelPosition((task.getExplodeRadius() + (task.getRadius() + task.getInner()) / 2), (task.getStartAngle() + task.getHalfAngle()), task.getCenter());
				projector.project(labelPositionPoint2D, labelPositionPoint2D);
			}
			else
			{
				// For a full slice, the distance is explode radius plus half the outer radius.
				labelPositionPoint2D = calculateLabelPosition(task.getExplodeRadius() + (task.getRadius() / 2), (task.getStartAngle() + task.getHalfAngle()), task.getCenter());
				projector.project(labelPositionPoint2D, labelPositionPoint2D);
			}

			Dimension labelSize = task.getFullSize();
			double labelHeight = labelSize.getHeight();
			double labelWidth = labelSize.getWidth();

			// The anchor becomes the rectangle's x and y corner; the label is not centred on it.
			task.setLabelPosition(new Rectangle2D(labelPositionPoint2D.x, labelPositionPoint2D.y, labelWidth, labelHeight));

			task.setOutsideLabel(false);
		}
	}

	private void layoutRotated(Projector projector)
	{
		int size = pieLabelList.size();
		for(int i=0; i<size; i++)
		{
			PieSliceLabelEntry task = pieLabelList.get(i);

			Point2D labelPositionPoint2D = null;
			if(task.getInner() != 0)
			{
				labelPositionPoint2D = calculateLabelPosition(task.getExplodeRadius() + (task.getRadius() + task.getInner()) * 0.5, task.getStartAngle() + task.getHalfAngle(), task.getCenter());
				projector.project(labelPositionPoint2D, labelPositionPoint2D);
			}
			else
			{
				labelPositionPoint2D = calculateLabelPosition(task.getExplodeRadius() + (task.getRadius() / 2), (task.getStartAngle() + task.getHalfAngle()), task.getCenter());
				projector.project(labelPositionPoint2D, labelPositionPoint2D);
			}

			Dimension labelSize = task.getFullSize();
			double labelHeight = labelSize.getHeight();
			double labelWidth = labelSize.getWidth();

			// The rotation is stored on the entry so the label is drawn turned to follow its
			// bisector.
			double angle = calculateLabelRotateAngle(task.getStartAngle(), task.getHalfAngle());
			task.setRotate(angle);

			// Moves the corner back half the width along the rotated text direction and half the
			// height along its perpendicular, so the rotated rectangle is centred on the anchor.
			task.setLabelPosition(new Rectangle2D(labelPositionPoint2D.x - (StrictMath.cos(Math.toRadians(angle)) * labelWidth * .5) + (StrictMath.cos(Math.toRadians(90 - angle)) * labelHeight * .5),
					labelPositionPoint2D.y - (StrictMath.sin(Math.toRadians(angle)) * labelWidth * .5) - (StrictMath.sin(Math.toRadians(90 - angle)) * labelHeight * .5), labelWidth, labelHeight));

			task.setOutsideLabel(false);
		}
	}

	/**
	 * Maps the bisector angle to a text rotation in (-90, 90]: 45 gives -45, 135 gives 45, 200
	 * gives -20 and 300 gives 60. Only one 360 is subtracted, so angles below 0 or at 720 and
	 * above match no branch and are returned unchanged.
	 */
	private double calculateLabelRotateAngle(double startAngle, double halfAngle)
	{
		double angle = startAngle + halfAngle;
		if(angle >= 360)
			angle -= 360;

		if(angle >= 0 && angle < 90)
		{
			angle = -angle;
		}
		else if(angle >= 90 && angle < 180)
		{
			angle = 180 - angle;
		}
		else if(angle >= 180 && angle < 270)
		{
			angle = -(90 - (270 - angle));
		}
		else if(angle >= 270 && angle < 360)
		{
			angle = 360 - angle;
		}
		return angle;
	}

}
