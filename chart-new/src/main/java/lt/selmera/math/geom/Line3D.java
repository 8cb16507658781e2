/*
 * Adds a z coordinate to each endpoint of the 2D segment, together with a color and a selection
 * id, so one object serves both x/y hit-tests and 3D point export. The inherited 2D methods ignore
 * z. get3DPoints builds new Point3D objects from the fields, and get3DPointsArray returns a flat
 * x1,y1,z1,x2,y2,z2 array.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * Represents a 3d line .
 *  
 *
 */
public class Line3D extends Line2D implements Primitive3D {
	
	private static final long serialVersionUID = -821178260344162750L;
	public double z1;
	public double z2;
	/**
	 * Stays -1 until setSelectionId is called.
	 */
	private int selectionId = -1;
	public Color color;

	/**
	 * Leaves every coordinate at zero and color null.
	 */
	public Line3D() {

	}

	public Line3D(Point3D p1, Point3D p2) {
		super(p1,p2);
		z1 = p1.z;
		z2 = p2.z;
	}

	public Line3D(double x1, double y1, double z1, double x2, double y2, double z2) {
		super(x1, y1, x2, y2);
		this.z1 = z1;
		this.z2 = z2;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return this.color;
	}

	/**
	 * Sets all six coordinates at once, unlike the inherited setLine, which leaves z unchanged.
	 */
	public void setLine(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
	}

	public void setLine(Point3D p1, Point3D p2) {
		this.x1 = p1.x;
		this.x2 = p2.x;
		this.y1 = p1.y;
		this.y2 = p2.y;
		this.z1 = p1.z;
		this.z2 = p2.z;
	}

	/** 
	 * Gets the segment end points.
	 * 
	 */
	@Override
	public List<Point3D> get3DPoints() {
		List<Point3D> list = new ArrayList<Point3D>();
		list.add(new Point3D(x1, y1, z1));
		list.add(new Point3D(x2, y2, z2));
		return list;
	}

	@Override
	public double[] get3DPointsArray() {
		return new double[]{x1, y1, z1, x2, y2, z2};
	}

	public void setSelectionId(int id) {
		this.selectionId = id;
	}

	public int getSelectionId() {
		return this.selectionId;
	}

}
