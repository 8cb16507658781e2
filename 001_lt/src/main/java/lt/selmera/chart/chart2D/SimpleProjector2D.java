/*
 * Maps normalized points in the unit square to pixel points inside a rectangle and back, flipping
 * y so that normalized 0 is the rectangle's bottom edge. The rectangle must be set before any
 * projection, and it is copied in both directions so later changes to a caller's Rectangle do not
 * affect it.
 */
package lt.selmera.chart.chart2D;

import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;

public class SimpleProjector2D implements Projector2D
{

	private Rectangle projectionArea;

	public void setProjectionArea(Rectangle projectionArea)
	{
		this.projectionArea = new Rectangle(projectionArea);
	}


	public Rectangle getProjectionArea()
	{
		return new Rectangle(projectionArea);
	}


	public Point project(NormalizedPoint source)
	{
		// The source must be a Point2D, or this cast throws ClassCastException.
		Point2D p = (Point2D) source;
		// Example: with area (10,20,200,100), point (0.5,0.25) gives x = 100+10 = 110 and y =
		// round(100-25)+20 = 95.
		return new Point((int) Math.round(projectionArea.width * p.x) + projectionArea.x,
				(int) Math.round(projectionArea.height - projectionArea.height
						* p.y) + projectionArea.y);
	}


	public Point project(NormalizedPoint source,Point ret)
	{
		Point2D p = (Point2D) source;
		ret.x = (int) Math.round(projectionArea.width * p.x) + projectionArea.x;
		ret.y = (int) Math.round(projectionArea.height - projectionArea.height
				* p.y) + projectionArea.y;
		return ret;
	}


	public Point2D projectBack(Point source)
	{
		return projectBack(source,new Point2D());
	}


	public Point2D projectBack(Point source,Point2D ret)
	{
		// This is the inverse of project apart from rounding. The cast to double makes a zero
		// width or height yield infinity or NaN rather than throw.
		ret.x = (double) (source.x - projectionArea.x) / projectionArea.width;
		ret.y = (double) (projectionArea.y + projectionArea.height - source.y)
				/ projectionArea.height;
		return ret;
	}


	public void prepare()
	{
	}


	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException cloneNotSupportedException)
		{
			return null;
		}
	}
}
