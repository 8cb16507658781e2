/*
 * Describes an axis-aligned rectangle in 3D space by two opposite corners and turns it into a
 * closed outline for drawing. The constructors pass the first corner and signed extents to the 2D
 * base and keep z, z2, x2 and y2 here; the outline methods read x2 and y2 directly rather than x
 * plus width. get3DPoints builds the outline as a list and get3DPointsArray yields the same points
 * as a flat x, y, z array. Both choose the extra corners by which coordinate pair the two corners
 * share.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.util.DoubleComparator;

public class Rectangle3D extends Rectangle2D implements Primitive3D
{
	private static final long serialVersionUID = 2572814098080488554L;

	public double z;
	public double z2;
	public double y2;
	public double x2;
	private int selectionId = -1;

	public Rectangle3D(double x1, double y1, double z1, double x2, double y2, double z2)
	{
		// Width and height are signed differences, so a second corner left of or above the first
		// gives negative extents; no reordering is done.
		super(x1, y1, x2 - x1, y2 - y1);
		this.z = z1;
		this.z2 = z2;
		this.x2 = x2;
		this.y2 = y2;
	}

	public Rectangle3D(Point3D left, Point3D right)
	{
		super(left.x, left.y, right.x - left.x, right.y - left.y);
		this.z = left.z;
		this.z2 = right.z;
		this.x2 = right.x;
		this.y2 = right.y;
	}

	/**
	 * Returns a path that starts and ends at (x, y, z). The checks run z, then y, then x: when z
	 * equals z2 the result is (x,y,z), (x2,y,z), (x2,y2,z2), (x,y2,z2), (x,y,z); when only x
	 * equals x2 the side corners are (x,y,z2) and (x,y2,z). If no pair matches, only three points
	 * come back: start, opposite corner, start.
	 */
	public List<Point3D> get3DPoints()
	{
		List<Point3D> result = new ArrayList<Point3D>();
		result.add(new Point3D(x, y, z));
		if (DoubleComparator.equals(z, z2))
		{
			result.add(new Point3D(x2, y, z));
		}
		else if (DoubleComparator.equals(y, y2))
		{
			result.add(new Point3D(x2, y, z));
		}
		else if (DoubleComparator.equals(x, x2))
		{
			result.add(new Point3D(x, y, z2));
		}
		result.add(new Point3D(x2, y2, z2));
		if (DoubleComparator.equals(z, z2))
		{
			result.add(new Point3D(x, y2, z2));
		}
		else if (DoubleComparator.equals(y, y2))
		{
			result.add(new Point3D(x, y2, z2));
		}
		else if (DoubleComparator.equals(x, x2))
		{
			result.add(new Point3D(x, y2, z));
		}
		result.add(new Point3D(x, y, z));

		return result;
	}

	public double[] get3DPointsArray()
	{
		// see #get3DPoints for more details
		boolean putZ = false;
		boolean putY = false;
		boolean putX = false;
		if (DoubleComparator.equals(z, z2))
		{
			putZ = true;
		}
		else if (DoubleComparator.equals(y, y2))
		{
			putY = true;
		}
		else if (DoubleComparator.equals(x, x2))
		{
			putX = true;
		}
		boolean putZ1 = false;
		boolean putY1 = false;
		boolean putX1 = false;
		if (DoubleComparator.equals(z, z2))
		{
			putZ1 = true;
		}
		else if (DoubleComparator.equals(y, y2))
		{
			putY1 = true;
		}
		else if (DoubleComparator.equals(x, x2))
		{
			putX1 = true;
		}

		// Each set flag group adds one corner, so a matching pair gives 3 * (3 + 1 + 1) = 15
		// values and no match gives 3 * 3 = 9.
		double[] result = new double[3 * (3
				+ ((putZ == false && putY == false && putX == false) ? 0 : 1)
				+ ((putZ1 == false && putY1 == false && putX1 == false) ? 0 : 1))];
		int index = 0;
		result[index + 0] = x;
		result[index + 1] = y;
		result[index + 2] = z;
		index += 3;
		if (putZ)
		{
			result[index + 0] = x2;
			result[index + 1] = y;
			result[index + 2] = z;
			index += 3;
		}
		else if (putY)
		{
			result[index + 0] = x2;
			result[index + 1] = y;
			result[index + 2] = z;
			index += 3;
		}
		else if (putX)
		{
			result[index + 0] = x;
			result[index + 1] = y;
			result[index + 2] = z2;
			index += 3;
		}
		result[index + 0] = x2;
		result[index + 1] = y2;
		result[index + 2] = z2;
		index += 3;

		if (putZ1)
		{
			result[index + 0] = x;
			result[index + 1] = y2;
			result[index + 2] = z2;
			index += 3;
		}
		else if (putY1)
		{
			result[index + 0] = x;
			result[index + 1] = y2;
			result[index + 2] = z2;
			index += 3;
		}
		else if (putX1)
		{
			result[index + 0] = x;
			result[index + 1] = y2;
			result[index + 2] = z;
			index += 3;
		}
		result[index + 0] = x;
		result[index + 1] = y;
		result[index + 2] = z;

		return result;
	}
	
	public void setSelectionId(int selectionId)
	{
		this.selectionId = selectionId;
	}

	public int getSelectionId()
	{
		return selectionId;
	}
}
