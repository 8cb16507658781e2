/*
 * Holds a text label placed at a 3D position together with rotation, colour, font, anchor point
 * and selection id. For projection it offers its position as its single point. The 2D hit tests
 * report no hit and its bounds are an empty rectangle at the origin. compute2DPolygon measures the
 * text with the set font and turns its box into a rotated outline around the position.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.font.FontRenderContext;

public class Text3D implements Primitive3D, Primitive2D
{
	private static final long serialVersionUID = 3421105570028228830L;

	public String text;
	public Point3D position;
	private double rotation;
	private Color color;
	private Font font;
	private Point2D anchorPoint;
	private int selectionId;

	/**
	 * Colour and font stay null and rotation 0 until set; selection id starts at -1 and the anchor
	 * at (0, 0).
	 */
	public Text3D(String text, Point3D position)
	{
		selectionId = -1;
		anchorPoint = new Point2D(0.0D, 0.0D);
		this.text = text;
		this.position = position;
	}

	@Override
	public List<Point3D> get3DPoints()
	{
		List<Point3D> result = new ArrayList<Point3D>();
		result.add(new Point3D(position.x, position.y, position.z));

		return result;
	}

	@Override
	public double[] get3DPointsArray()
	{
		return new double[] { position.x, position.y, position.z };
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	public Font getFont()
	{
		return font;
	}

	/**
	 * Drops z, returning only the position's x and y.
	 */
	@Override
	public List<Point2D> get2DPoints()
	{
		List<Point2D> result = new ArrayList<Point2D>();
		result.add(new Point2D(this.position.x, this.position.y));
		return result;
	}

	@Override
	public Rectangle2D getBounds2D()
	{
		return new Rectangle2D(0d, 0d, 0d, 0d);
	}

	@Override
	public String toString()
	{
		// Object's default text, class name and hash, followed by '=' and the label text.
		return super.toString() + '=' + text;
	}

	public double getRotation()
	{
		return rotation;
	}

	public void setRotation(double rotation)
	{
		this.rotation = rotation;
	}

	public Point2D getAnchorPoint()
	{
		return anchorPoint;
	}

	public void setAnchorPoint(Point2D anchorPoint)
	{
		this.anchorPoint = anchorPoint;
	}

	@Override
	public boolean contains(Rectangle2D rect)
	{
		return false;
	}

	@Override
	public boolean contains(Point2D p)
	{
		return false;
	}

	@Override
	public boolean intersects(Rectangle2D rect)
	{
		return false;
	}

	/**
	 * Needs a font set first, as it is measured directly. The box runs from 0 to the truncated
	 * string width along the baseline and from minus the ascent to the descent across it, so
	 * position marks the baseline start; each corner is then rotated and shifted.
	 */
	public Polygon2D compute2DPolygon(Graphics2D graphics2D, double translationX, double translationY)
	{
		graphics2D.setFont(font);
		FontRenderContext frc = graphics2D.getFontRenderContext();
		int width = (int) font.getStringBounds(text, frc).getWidth();
		int height = (int) font.getLineMetrics(text, frc).getAscent();
		int descent = (int) font.getLineMetrics(text, frc).getDescent();

		Polygon2D polygon = new Polygon2D();

		// clockwise
		polygon.addPoint(calculatePoint2D(0, -height, translationX, translationY));
		polygon.addPoint(calculatePoint2D(width, -height, translationX, translationY));
		polygon.addPoint(calculatePoint2D(width, descent, translationX, translationY));
		polygon.addPoint(calculatePoint2D(0, descent, translationX, translationY));
		polygon.close();

		return polygon;
	}

	private Point2D calculatePoint2D(double x, double y, double translationX, double translationY)
	{
		// Rotates (x, y) by rotation radians about the origin, then adds position and the
		// translation; with rotation pi/2, (10, 0) becomes (0, 10) before shifting.
		double aX = x * StrictMath.cos(rotation) + y * (-StrictMath.sin(rotation)) + position.x + translationX;
		double aY = x * StrictMath.sin(rotation) + y * StrictMath.cos(rotation) + position.y + translationY;

		return new Point2D(aX, aY);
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
