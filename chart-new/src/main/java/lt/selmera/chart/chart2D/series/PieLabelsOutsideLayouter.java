/*
 * Places pie slice labels outside the pie and then shifts them vertically to reduce overlaps.
 * layout stores the list in the inherited pieLabelList field. It runs circular placement, or, for
 * LEFT_RIGHT alignment, placement into two columns. It then always runs corectLabel on the
 * resulting rectangles. These steps are protected so a subclass can reuse them in its own order.
 */
package lt.selmera.chart.chart2D.series;

import java.util.List;
import java.util.ListIterator;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class PieLabelsOutsideLayouter extends AbstractPieLabelsLayouter
{
	private static final long serialVersionUID = -8826197138765823895L;

	@Override
	public void layout(List<PieSliceLabelEntry> pieLabelList, Projector projector)
	{
		this.pieLabelList = pieLabelList;
		if(labelAlignment == PieLabelAlignment.LEFT_RIGHT)
			layoutLeftRight(projector);
		else
			layoutCircular(projector);
		corectLabel();
	}

	protected void layoutCircular(Projector projector)
	{
		int size = pieLabelList.size();
		for(int i=0; i<size; i++)
		{
			PieSliceLabelEntry task = pieLabelList.get(i);
			double rotateAngle = task.getStartAngle() + task.getHalfAngle();
			if(rotateAngle >= 360)
				rotateAngle -= 360;

			// The anchor sits beyond the rim by half the pie margin, plus any explosion, along the
			// bisector.
			Point2D labelPositionPoint2D = calculateLabelPosition((task.getExplodeRadius() + task.getRadius() + task.getPieMargin() * 0.5), task.getStartAngle() + task.getHalfAngle(), task.getCenter());
			projector.project(labelPositionPoint2D, labelPositionPoint2D);

			Dimension labelSize = task.getFullSize();
			double labelHeight = labelSize.getHeight();
			double labelWidth = labelSize.getWidth();
			Rectangle2D rect = null;

			// For bisectors strictly between 90 and 270, the label's right edge is at the anchor;
			// otherwise its left edge is. In both cases its bottom edge is at the anchor's y.
			if(rotateAngle > 90 && rotateAngle < 270)
			{
				rect = new Rectangle2D(labelPositionPoint2D.x - labelWidth, labelPositionPoint2D.y - labelHeight, labelWidth, labelHeight);
			}
			else
			{
				rect = new Rectangle2D(labelPositionPoint2D.x, labelPositionPoint2D.y - labelHeight, labelWidth, labelHeight);
			}

			task.setLabelPosition(rect);
			task.setOutsideLabel(true);
		}
	}

	protected void layoutLeftRight(Projector projector)
	{
		PieSliceLabelEntry centerTask = null;
		if(pieLabelList.size() < 1)
			return;
		// Each side records its largest explode radius, so a column clears the most exploded slice
		// on that side; bisectors in (90, 270) feed maxRight, which is used with the column at
		// 180.
		double maxLeft = 0;
		double maxRight = 0;
		int size = pieLabelList.size();
		for(int i=0; i<size; i++)
		{
			PieSliceLabelEntry task = pieLabelList.get(i);
			if(task != null)
			{
				double rotateAngle = task.getStartAngle() + task.getHalfAngle();
				if(rotateAngle >= 360)
					rotateAngle -= 360;
				if(rotateAngle > 90 && rotateAngle < 270 )
				{
					if(task.getExplodeRadius() > maxRight)
						maxRight = task.getExplodeRadius();
				}
				else
				{
					if(task.getExplodeRadius() > maxLeft)
						maxLeft = task.getExplodeRadius();
				}
			}
		}
		for(int i=0; i<size; i++)
		{
			PieSliceLabelEntry task = pieLabelList.get(i);
			if(task != null)
			{
				// The first non-null entry supplies radius, margin and centre for both columns, so
				// the columns assume every entry shares them.
				centerTask = task;
				break;
			}
		}
		if(null != centerTask)
		{
			// Column x positions come from points projected at angles 0 and 180, one full margin
			// beyond the rim plus that side's largest explosion.
			Point2D leftPoint = calculateLabelPosition((maxLeft + centerTask.getRadius() + centerTask.getPieMargin()), 0, centerTask.getCenter());
			projector.project(leftPoint, leftPoint);

			Point2D rightPoint = calculateLabelPosition((maxRight + centerTask.getRadius() + centerTask.getPieMargin()), 180, centerTask.getCenter());
			projector.project(rightPoint, rightPoint);

			for(int i=0; i<size; i++)
			{
				PieSliceLabelEntry task = pieLabelList.get(i);
				if(task != null)
				{
					double rotateAngle = task.getStartAngle() + task.getHalfAngle();
					if(rotateAngle >= 360)
						rotateAngle -= 360;
					Point2D labelPositionPoint2D = calculateLabelPosition((task.getExplodeRadius() + task.getRadius() + task.getPieMargin() * 0.5), task.getStartAngle() + task.getHalfAngle(), task.getCenter());
					projector.project(labelPositionPoint2D, labelPositionPoint2D);

					Dimension labelSize = task.getFullSize();
					double labelHeight = labelSize.getHeight();
					double labelWidth = labelSize.getWidth();
					Rectangle2D rect = null;
					if(rotateAngle > 90 && rotateAngle < 270)
					{
						// Only x is aligned to a column; y still comes from the slice's own
						// anchor.
						rect = new Rectangle2D(rightPoint.x - labelWidth, labelPositionPoint2D.y - labelHeight, labelWidth, labelHeight);
					}
					else
					{
						rect = new Rectangle2D(leftPoint.x, labelPositionPoint2D.y - labelHeight, labelWidth, labelHeight);
					}
					task.setLabelPosition(rect);
					task.setOutsideLabel(true);
				}
			}
		}
	}

	/**
	 * Visits labels cyclically, restarting at the front, until the list is empty or more than
	 * three times its size has been visited. Labels whose bisector lies outside [90, 270] chain
	 * through rBottom, and the others through lBottom. Meeting a label on one side resets the
	 * other side's tracker to -1, so only consecutive labels on the same side are adjusted against
	 * each other. An exploded label that overlaps no other label is skipped without becoming
	 * previous.
	 */
	protected void corectLabel()
	{
		ListIterator<PieSliceLabelEntry> iterator = pieLabelList.listIterator();
		int index = 0;
		// This placeholder is only read once a tracker is positive, and a tracker is set only by a
		// label on that side, which then becomes previous.
		PieSliceLabelEntry previous = new PieSliceLabelEntry();
		PieSliceLabelEntry current = null;
		double rBottom = -1;
		double lBottom = -1;
		boolean intersects = false;
		int precount = 0;
		int j = 0;
		Rectangle2D target = new Rectangle2D();
		while(true)
		{
			if(iterator.hasNext())
			{
				index = iterator.nextIndex();
				current = iterator.next();
			}
			else
			{
				iterator = pieLabelList.listIterator();
				if(!iterator.hasNext())
					break;
				index = iterator.nextIndex();
				current = iterator.next();
			}
			if(precount > pieLabelList.size() * 3)
			{
				break;
			}
			double rotateAngle = current.getStartAngle() + current.getHalfAngle();
			if(rotateAngle >= 360)
				rotateAngle -= 360;
			precount ++;

			if(!(rotateAngle >= 90 && rotateAngle <= 270))
			{
				lBottom = -1;
				if(0 != current.getExplodeRadius())
				{
					intersects = false;
					for(j=0; j<pieLabelList.size(); j++)
					{
						if(j!= index && pieLabelList.get(j) !=null)
						{
							if(current.getLabelPosition().intersects(pieLabelList.get(j).getLabelPosition()))
							{
								intersects = true;
							}
						}
					}
					if(!intersects)
					{
						continue;
					}
				}
				// Example: rBottom 100 and current y 90, height 20 give a bottom of 110. Previous
				// has y 100 and height 15, so 110 + 15 is not below 100. Current is therefore
				// placed at 100 - 20 = 80, just before previous, and rBottom becomes 80.
				if(rBottom > 0)
				{
					if(current.getLabelPosition().y + current.getLabelPosition().height > rBottom)
					{
						target.y = current.getLabelPosition().y + current.getLabelPosition().height;
						if(target.y + previous.getLabelPosition().height < rBottom)
						{
							previous.getLabelPosition().y = target.y;
						}
						else
						{
							target.y = previous.getLabelPosition().y - current.getLabelPosition().height;
							if(target.y > rBottom)
								target.y = rBottom - current.getLabelPosition().height;
							current.getLabelPosition().y = target.y;
						}
						rBottom = target.y;
					}
					else
					{
						rBottom = current.getLabelPosition().y;
					}
				}
				else
				{
					rBottom = current.getLabelPosition().y;
				}
				previous = current;
			}
			else
			{
				rBottom = -1;
				if(0 != current.getExplodeRadius())
				{
					intersects = false;
					for(j=0; j<pieLabelList.size(); j++)
					{
						if(j!= index && pieLabelList.get(j) != null)
						{
							if(current.getLabelPosition().intersects(pieLabelList.get(j).getLabelPosition()))
							{
								intersects = true;
							}
						}
					}
					if(!intersects)
						continue;
				}
				// lBottom is the bottom edge of the last label on this side. Example: previous y
				// 80, height 20 gives lBottom 100, and current y 90, height 20 overlaps it. Moving
				// previous to 70 would not clear 100, so current moves to 80 + 20 = 100 and
				// lBottom becomes 120.
				if(lBottom > 0)
				{
					if(current.getLabelPosition().y < lBottom)
					{
						target.y = current.getLabelPosition().y - previous.getLabelPosition().height;
						if(target.y > lBottom)
						{
							previous.getLabelPosition().y = target.y;
							lBottom = target.y + previous.getLabelPosition().height;
						}
						else
						{
							target.y = previous.getLabelPosition().y + current.getLabelPosition().height;
							if(target.y < lBottom)
								target.y = lBottom;
							current.getLabelPosition().y = target.y;
							lBottom = target.y + current.getLabelPosition().height;
						}
					}
					else
					{
						lBottom = current.getLabelPosition().y + current.getLabelPosition().height;
					}
				}
				else
				{
					lBottom = current.getLabelPosition().y + current.getLabelPosition().height;
				}
				previous = current;
			}
		}
	}
}
