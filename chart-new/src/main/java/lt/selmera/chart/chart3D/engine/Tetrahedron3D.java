/*
 * Builds a four-faced marker that fits the bounds box: an apex at the middle of the top face over
 * a base triangle on the bottom face, formed by the front edge midpoint and the two rear corners.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;

public class Tetrahedron3D extends Marker3DShape {
	private static final long serialVersionUID = 1L;

	public Tetrahedron3D() {
	}

	@Override
	protected void initShape() {
		// buildTetrahedron only appends, so clearing first keeps repeated calls at four faces.
		shapeList.clear();
		buildTetrahedron();
	}

	private void buildTetrahedron() {
		double halfX = (bounds.x2 - bounds.x) * 0.5;
		double halfZ = (bounds.z2 - bounds.z) * 0.5;
		Point3D topPoint = new Point3D(bounds.x + halfX, bounds.y2, bounds.z + halfZ);
		Point3D frontPoint = new Point3D(bounds.x + halfX, bounds.y, bounds.z2);
		Point3D rearPoint = new Point3D(bounds.x, bounds.y, bounds.z);
		Point3D rightPoint = new Point3D(bounds.x2, bounds.y, bounds.z);

		// All four faces share these point objects; three meet at the apex and the last is the
		// base.
		Shape3D.Polygon poly;
		poly = new Shape3D.Polygon();
		poly.addPoint(topPoint);
		poly.addPoint(frontPoint);
		poly.addPoint(rearPoint);
		shapeList.add(poly);

		poly = new Shape3D.Polygon();
		poly.addPoint(topPoint);
		poly.addPoint(rearPoint);
		poly.addPoint(rightPoint);
		shapeList.add(poly);

		poly = new Shape3D.Polygon();
		poly.addPoint(topPoint);
		poly.addPoint(rightPoint);
		poly.addPoint(frontPoint);
		shapeList.add(poly);

		poly = new Shape3D.Polygon();
		poly.addPoint(frontPoint);
		poly.addPoint(rearPoint);
		poly.addPoint(rightPoint);
		shapeList.add(poly);

	}
}
