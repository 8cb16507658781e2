/*
 * Builds a wireframe cone inside a 3D box: the base is an ellipse in the plane at bounds.y, and
 * the apex sits above its center at y2. initShape clears shapeList and samples the rim at
 * pointsCount equal angles. For each rim point it adds a slant line to the apex, a rim segment to
 * the previous point, and fan polygons for the side and, when drawBottom is set, for the base.
 * setBounds rebuilds at once, while the two setters only take effect at the next rebuild.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle3D;

public class Cone3D extends Shape3D<Projector3D> {

	private static final long serialVersionUID = -1934900773911471883L;
	
	private int pointsCount;

	private boolean drawBottom;
	
	public Cone3D() {
		super();
		pointsCount = 6;
		drawBottom = true;
	}
	
	@Override
	protected void initShape() {
		shapeList.clear();
		
		double centerX = (bounds.x + bounds.x2) / 2;
		double centerZ = (bounds.z + bounds.z2) / 2;
		
		Point3D bottomCenter = new Point3D(centerX, bounds.y, centerZ);
		Point3D topCenter = new Point3D(centerX, bounds.y2, centerZ);
		
		// With pointsCount 6 the step is 60 degrees and the loop runs for i = 0..6, so the last
		// point at 360 degrees lands on the first and closes the rim; radX and radZ are half the
		// box's extent on each axis, giving an ellipse when they differ.
		double angle = 360.0 / (double) pointsCount;
		double radX = Math.abs(bounds.x2 - bounds.x) / 2;
		double radZ = Math.abs(bounds.z2 - bounds.z) / 2;
		
		Polygon polygon = new Polygon();
		Polygon polygonBottom = new Polygon();
		Point3D curPoint = new Point3D(0, 0, 0);
		Point3D prevPoint = new Point3D(0, 0, 0);
		
		for(int i = 0; i <= pointsCount; i++) {
			double px = bottomCenter.x + (radX * StrictMath.cos(Math.toRadians(angle * i)));
			double py = bottomCenter.y;
			double pz = bottomCenter.z + (radZ * StrictMath.sin(Math.toRadians(angle * i)));
			shapeList.add(new Line(px, py, pz, topCenter.x, topCenter.y, topCenter.z));
			// prevPoint copies the previous rim point before curPoint moves on; on the first pass
			// it still holds the origin, so the segment is only added from i = 1, giving
			// pointsCount rim segments.
			prevPoint.set(curPoint);
			curPoint.set(px, py, pz);
			if (i != 0)
				shapeList.add(new Line(prevPoint, curPoint));
			// The side polygon alternates apex and rim point, so it fans out from the apex around
			// the rim.
			polygon.addPoint(topCenter);
			polygon.addPoint(new Point3D(px, py, pz));
			if (drawBottom) {
				polygonBottom.addPoint(new Point3D(px, py, pz));
				polygonBottom.addPoint(bottomCenter);
				shapeList.add(polygonBottom);
			}
		}
		
		
		shapeList.add(polygon);
	}
	
	
	@Override
	public void setBounds(double x, double y, double z, double x2, double y2, double z2) {
		bounds = new Rectangle3D(x, y, z, x2, y2, z2);
		initShape();
	}

	public int getPointsCount() {
		return pointsCount;
	}

	public void setPointsCount(int pointsCount) {
		this.pointsCount = pointsCount;
	}

	public boolean isDrawBottom() {
		return drawBottom;
	}

	public void setDrawBottom(boolean drawBottom) {
		this.drawBottom = drawBottom;
	}
	
	

}
