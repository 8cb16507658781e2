/*
 * Builds a rectangular bar as a box between the coordinates x to x2, y to y2 and z to z2 held in
 * the inherited bounds. initShape turns these six values into four-point polygons for the faces
 * and lines for the outline. It appends all of them to the inherited shapeList.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;

public class Bar3D extends Shape3D<Projector3D> {

	private static final long serialVersionUID = -9094869343471321309L;

	/**
	 * Appends nineteen shapes to shapeList in a fixed order: seven polygons first, then twelve
	 * lines.
	 */
	@Override
	protected void initShape() {
		// Faces
		Polygon face1 = new Polygon();
		// Front face on the z plane. Corners come in pairs that differ only in y, so the order is
		// (x,y), (x,y2), (x2,y), (x2,y2) rather than a walk around the rectangle; the other faces
		// follow the same pairing.
		face1.addPoint(new Point3D(bounds.x, bounds.y, bounds.z));
		face1.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z ));
		face1.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z));
		face1.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z ));
		shapeList.add(face1);

		Polygon face2 = new Polygon();
		// Side at x2, spanning z to z2.
		face2.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z ));
		face2.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z ));
		face2.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z2 ));
		face2.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z2 ));
		shapeList.add(face2);

		Polygon face3 = new Polygon();
		// Back face on the z2 plane, with x running from x2 back to x.
		face3.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z2 ));
		face3.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z2 ));
		face3.addPoint(new Point3D(bounds.x, bounds.y, bounds.z2));
		face3.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z2 ));
		shapeList.add(face3);

		Polygon face4 = new Polygon();
		// Side at x, from z2 back to z; with the three faces above it closes the ring around the
		// bar.
		face4.addPoint(new Point3D(bounds.x, bounds.y, bounds.z2 ));
		face4.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z2 ));
		face4.addPoint(new Point3D(bounds.x, bounds.y, bounds.z ));
		face4.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z ));
		shapeList.add(face4);

		// Degenerate face: its points repeat along a single edge
		Polygon face5 = new Polygon();
		// Every point lies at x and z, on the same segment that verticalEdge1 draws below.
		face5.addPoint(new Point3D(bounds.x, bounds.y, bounds.z));
		face5.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z));
		face5.addPoint(new Point3D(bounds.x, bounds.y, bounds.z));
		face5.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z));
		shapeList.add(face5);

		Polygon face6 = new Polygon();
		// Bottom at y; here the pairs differ in z instead of y.
		face6.addPoint(new Point3D(bounds.x, bounds.y, bounds.z));
		face6.addPoint(new Point3D(bounds.x, bounds.y, bounds.z2));
		face6.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z));
		face6.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z2));
		shapeList.add(face6);

		Polygon face7 = new Polygon();
		// Top at y2, with the same corner order as the bottom.
		face7.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z));
		face7.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z2 ));
		face7.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z ));
		face7.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z2 ));
		shapeList.add(face7);

		// Edges
		Line bottomEdge1 = new Line(bounds.x, bounds.y, bounds.z,
				bounds.x2, bounds.y, bounds.z);
		// Bottom outline at y, walking the corners from (x,z) to (x2,z) to (x2,z2) to (x,z2) and
		// back to the start.
		shapeList.add(bottomEdge1);
		Line bottomEdge2 = new Line(bounds.x2, bounds.y, bounds.z, bounds.x2,
				bounds.y, bounds.z2);
		shapeList.add(bottomEdge2);
		Line bottomEdge3 = new Line(bounds.x2, bounds.y, bounds.z2,
				bounds.x, bounds.y, bounds.z2);
		shapeList.add(bottomEdge3);
		Line bottomEdge4 = new Line(bounds.x, bounds.y, bounds.z2, bounds.x,
				bounds.y, bounds.z);
		shapeList.add(bottomEdge4);
		// One upright line per corner, each from y to y2.
		Line verticalEdge1 = new Line(bounds.x, bounds.y, bounds.z, bounds.x,
				bounds.y2, bounds.z);
		shapeList.add(verticalEdge1);
		Line verticalEdge2 = new Line(bounds.x2, bounds.y, bounds.z, bounds.x2,
				bounds.y2, bounds.z);
		shapeList.add(verticalEdge2);
		Line verticalEdge3 = new Line(bounds.x2, bounds.y, bounds.z2, bounds.x2,
				bounds.y2, bounds.z2);
		shapeList.add(verticalEdge3);
		Line verticalEdge4 = new Line(bounds.x, bounds.y, bounds.z2, bounds.x,
				bounds.y2, bounds.z2);
		shapeList.add(verticalEdge4);
		// Top outline at y2, with the same corner walk as the bottom outline.
		Line topEdge1 = new Line(bounds.x, bounds.y2, bounds.z, bounds.x2,
				bounds.y2, bounds.z);
		shapeList.add(topEdge1);
		Line topEdge2 = new Line(bounds.x2, bounds.y2, bounds.z, bounds.x2,
				bounds.y2, bounds.z2);
		shapeList.add(topEdge2);
		Line topEdge3 = new Line(bounds.x2, bounds.y2, bounds.z2,
				bounds.x, bounds.y2, bounds.z2);
		shapeList.add(topEdge3);
		Line topEdge4 = new Line(bounds.x, bounds.y2, bounds.z2, bounds.x,
				bounds.y2, bounds.z);
		shapeList.add(topEdge4);
	}

}
