/*
 * Builds a vertical prism that approximates an elliptic cylinder inside the 3D bounds, with its
 * axis along y, as lines plus wall and cap polygons in the shape list. setBounds stores the box
 * and rebuilds, while setPointsCount alone does not rebuild.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle3D;

public class Pole3D extends Shape3D<Projector3D> {
	private static final long serialVersionUID = -2113565080534754099L;
	/**
	 * Number of sides around the rim; with 6, incr is 60 degrees.
	 */
	private int pointsCount=6;
	
	public Pole3D(){
	}
	
	public Pole3D(int pointsCount){
		this.setPointsCount(pointsCount);
	}
	
	@Override
	protected void initShape() {
		shapeList.clear();
		
		// The axis runs through the x and z middle of the box from y to y2, and the radii are half
		// the box widths in x and z.
		double x0 = (bounds.x + bounds.x2) / 2;
		double z0 = (bounds.z + bounds.z2) / 2;
		
		Point3D bottomCenter = new Point3D(x0,bounds.y,z0);
		Point3D topCenter = new Point3D(x0,bounds.y2,z0);
		
		
		double xRad = Math.abs(bounds.x2 - bounds.x) / 2;
		double zRad = Math.abs(bounds.z2 - bounds.z) / 2;
		
		double incr = 360.0 / pointsCount;

		Polygon wall = new Polygon();
		Polygon b = new Polygon();
		Polygon t = new Polygon();
		
		Point3D prev1 = new Point3D(0,0,0);
		Point3D p1 = new Point3D(0,0,0);
		
		Point3D prev2 = new Point3D(0,0,0);
		Point3D p2 = new Point3D(0,0,0);
		
	
		// The loop runs pointsCount+1 times, so the last angle is 360 degrees and repeats the
		// first rim point, closing the ring.
		for (int n = 0; n <= pointsCount; n++) {
			double topX = topCenter.x
					+ (xRad  * StrictMath.cos(Math.toRadians(incr * n)));
			double topY = topCenter.y;
			double topZ = topCenter.z
					+ (zRad*   StrictMath.sin(Math.toRadians(incr * n)));
			
			double bottomX = bottomCenter.x
					+ (xRad * StrictMath.cos(Math.toRadians(incr * n)));
			double bottomY = bottomCenter.y;
			double bottomZ = bottomCenter.z
					+ (zRad*   StrictMath.sin(Math.toRadians(incr * n)));
	
			
			// vertical line between the bottom and top rim points
			
			shapeList.add(new Line(bottomX, bottomY, bottomZ,
					topX, topY, topZ));

			
			prev1.set(p1);

			p1.set(bottomX, bottomY, bottomZ);
			
			prev2.set(p2);
			p2.set(topX, topY, topZ);
			

			// Rim edges join the previous point to the current one, so the first pass has none to
			// add.
			if (n != 0) {		
				shapeList.add(new Line(prev1, p1));
				shapeList.add(new Line(prev2, p2));
			}
			

			// The wall alternates top and bottom rim points, while each cap alternates a rim point
			// with its centre.
			wall.addPoint(new Point3D(topX, topY, topZ));
			wall.addPoint(new Point3D(bottomX, bottomY, bottomZ));
			

			b.addPoint(new Point3D(bottomX, bottomY, bottomZ));
			b.addPoint(bottomCenter);
			

			t.addPoint(new Point3D(topX, topY, topZ));
			t.addPoint(topCenter);
			

		}
		shapeList.add(wall);
		shapeList.add(b);
		shapeList.add(t);

	}
	

	@Override
	public void setBounds(double x, double y, double z, double x2, double y2,
			double z2) {
		bounds = new Rectangle3D(x, y, z, x2, y2, z2);
		initShape();
	}

	public int getPointsCount() {
		return pointsCount;
	}

	public void setPointsCount(int pointsCount) {
		this.pointsCount = pointsCount;
	}
	
}
