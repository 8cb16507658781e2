package lt.selmera.math.geom;

import lt.selmera.chart.util.DoubleComparator;

/**
 * Directed segment from (x1, y1) to (x2, y2). The four-argument constructor takes x1, y1 before
 * x2, y2. The two-argument one starts at the origin.
 */
public class Vector2D
{

	public double x1;
	public double x2;
	public double y1;
	public double y2;

	public Vector2D(double x1, double y1, double x2, double y2)
	{
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
	}

	public Vector2D(double x2, double y2)
	{
		this.x1 = 0.0;
		this.x2 = x2;
		this.y1 = 0.0;
		this.y2 = y2;
	}

	public double length()
	{
		return Math.sqrt(StrictMath.pow(x2 - x1, 2) + StrictMath.pow(y2 - y1, 2));
	}

	/**
	 * Angle between the two directions in degrees, 0 to 180. E.g. (1,0) and (0,1) give 90. A
	 * zero-length vector makes this 0/0, which is NaN.
	 */
	public double angleWithVector(Vector2D vector)
	{
		return Math.toDegrees(StrictMath.acos(((x2 - x1) * (vector.x2 - vector.x1) + (y2 - y1) * (vector.y2 - vector.y1)) / (this.length() * vector.length())));
	}

	public Point2D getMidPoint()
	{
		return new Point2D((x1 + x2) / 2.0, (y1 + y2) / 2.0);
	}

	public double getY1()
	{
		return y1;
	}

	public double getY2()
	{
		return y2;
	}

	public double getX1()
	{
		return x1;
	}

	public double getX2()
	{
		return x2;
	}

	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (o instanceof Vector2D)
		{
			Vector2D vector = (Vector2D) o;
			return DoubleComparator.equals(vector.x1, x1)
					&& DoubleComparator.equals(vector.x2, x2)
					&& DoubleComparator.equals(vector.y1, y1)
					&& DoubleComparator.equals(vector.y2, y2);
		}
		return false;
	}

	public int hashCode()
	{
		// equals() compares within a tolerance, so no hash of the exact bits can agree with it;
		// all vectors share one hash so that equal vectors always hash alike.
		return 0;
	}

	/**
	 * Normalises the argument in place and returns a unit perpendicular. E.g. (3, 4) becomes (0.6,
	 * 0.8) and the result is (0.8, -0.6). Dividing by the larger component keeps |v| <= 1.
	 */
	public static Point2D getPerpendicular(Point2D point)
	{
		Point2D perp = new Point2D();
		double absdx = Math.abs(point.x);
		double absdy = Math.abs(point.y);
		double min = 0.0;
		double max = 0.0;
		double hyp = Math.sqrt(point.x * point.x + point.y * point.y);
		point.x /= hyp;
		point.y /= hyp;
		// Tested on the magnitudes taken before normalising, so (0, 0) yields (1, 0), while the
		// argument itself becomes NaN.
		if (absdx == 0.0)
		{
			perp.x = 1.0;
			perp.y = 0.0;
		}
		else if (absdy == 0.0)
		{
			perp.x = 0.0;
			perp.y = 1.0;
		}
		else
		{
			if (absdx < absdy)
			{
				double v = -point.x / point.y;
				double norm = 1.0 / Math.sqrt(1 + v * v);
				perp.x = norm;
				perp.y = norm * v;
			}
			else
			{
				double v = -point.y / point.x;
				double norm = 1.0 / Math.sqrt(1 + v * v);
				perp.x = norm * v;
				perp.y = norm;
			}
		}
		return perp;
	}

	/**
	 * computes which "side" of the line (formed by two consecutive points
	 * start, end) the pt point lies.
	 * 
	 * @return > 0 for pt left of the line through start and end, = 0 for pt
	 *         on the line, < 0 for pt right of the line
	 */
	public static double side(Point2D start, Point2D end, Point2D pt)
	{
		// Twice the signed triangle area. E.g. start (0,0), end (1,0), pt (0,1) gives 1.
		return (end.x - start.x) * (pt.y - start.y) - (end.y - start.y) * (pt.x - start.x);
	}

}
