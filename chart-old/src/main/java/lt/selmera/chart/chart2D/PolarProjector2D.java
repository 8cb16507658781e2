package lt.selmera.chart.chart2D;

import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.Projector;

/** Projects polar points onto a square area centered in the projection area. */
public class PolarProjector2D extends SimpleProjector2D implements Projector2D
{
	/**
	 * Always square once setProjectionArea has run; null until then, so project cannot be used
	 * before an area is set.
	 */
	private Rectangle area;

	private boolean roundingEnabled = true;

	/** Create an uninitialized polar axis projector. The projection area should be set before use. */
	public PolarProjector2D()
	{
	}

	/**
	 * Construct a polar axis projector using the projection area of the specified projector.
	 */
	public PolarProjector2D(Projector clone)
	{
		setProjectionArea(clone.getProjectionArea());
	}

	public void setRoundingEnabled(boolean roundingEnabled)
	{
		this.roundingEnabled = roundingEnabled;
	}

	public void setProjectionArea(Rectangle area)
	{
		// The longer side is shrunk to make a centered square. For example, 300x200 at x=0 becomes
		// 200x200 at x=50, and a 200x300 area moves down 50 instead.
		int dif = area.width - area.height;
		if(dif < 0)
		{
			this.area = new Rectangle(area.x, area.y - dif / 2, area.width, area.height + dif);
			return;
		}
		this.area = new Rectangle(area.x + dif / 2, area.y, area.width - dif, area.height);
	}

	public Rectangle getProjectionArea()
	{
		return area;
	}

	public Point project(NormalizedPoint point)
	{
		return project(point, new Point());
	}

	public Point project(NormalizedPoint np, Point projectedPoint)
	{
		PolarPoint polarPoint = (PolarPoint) np;
		double x, y, angle, rho, norm_x, norm_y;

		rho = polarPoint.a;
		angle = polarPoint.b;
		// Angle 0 points straight up and grows clockwise on screen; rho 0.5 reaches the edge of
		// the square.
		norm_x = 0.5 + Math.sin(angle) * rho;
		norm_y = 0.5 + Math.cos(angle) * rho;

		x = area.width * norm_x + area.x;
		// Screen y grows downward, so the normalized y is flipped.
		y = area.height - area.height * norm_y + area.y;

		if(roundingEnabled)
		{
			x = Math.round(x);
			y = Math.round(y);
		}
		projectedPoint.x = (int) x;
		projectedPoint.y = (int) y;
		return projectedPoint;
	}

	public void prepare()
	{
	}
}
