/*
 * Builds an ellipsoid marker as a list of polygons that fills the bounds box. In initShape it
 * chooses between a latitude/longitude mesh and a subdivided icosahedron, according to the type
 * fixed at construction. The count setters only store values, which take effect on the next
 * initShape call. The UV path clears and rebuilds shapeList every time. The icosahedron path
 * builds its unit-sphere triangles once per iteration count and caches them; while the triangle
 * count is unchanged, it only rewrites the coordinates of the existing three-point polygons.
 */
package lt.selmera.chart.chart3D.engine;

import java.util.ArrayList;

import lt.selmera.math.geom.Point3D;

public class Sphere3D extends Marker3DShape {
	private static final long serialVersionUID = -6691864360365870218L;

	public enum SphereType {
		UV_SPHERE, ICO_SPHERE
	}

	private SphereType sphereType = SphereType.UV_SPHERE;
	/**
	 * Number of latitude bands from pole to pole; the mesh has one fewer ring of vertices, so the
	 * default 7 gives 6 rings.
	 */
	private int ringCount = 7;
	private int segmentCount = 7;
	/**
	 * The subdivision loop runs one pass fewer than this, so the default 2 gives one pass and 80
	 * triangles, and 1 or less leaves the 20 base faces.
	 */
	private int iterationCount = 2;

	/**
	 * The type cannot be changed later; a null type makes the switch in initShape throw
	 * NullPointerException.
	 */
	public Sphere3D(SphereType stype) {
		sphereType = stype;
	}

	@Override
	protected void initShape() {
		switch (sphereType) {
		case UV_SPHERE:
			buildUVSphere(ringCount, segmentCount);
			break;
		case ICO_SPHERE:
			buildICOSphere(iterationCount);
			break;
		}
	}
   
	/**
	 * Affects only the icosahedron path, and only once initShape runs again; the cached triangle
	 * list is rebuilt when this value differs from the cached one.
	 */
	public void setIterationCount(int iterationCount) {
		this.iterationCount = iterationCount;
	}

	public void setRingCount(int ringCount) {
		this.ringCount = ringCount;
	}

	public void setSegmentCount(int segmentCount) {
		this.segmentCount = segmentCount;
	}

	/**
	 * Needs at least 3 bands and 4 segments, otherwise shapeList stays empty because it is cleared
	 * before the check. a, b and c are half the box extents, so the mesh is an ellipsoid touching
	 * each face, with poles at the middle of the top and bottom faces.
	 */
	private void buildUVSphere(int rCount, int sgmntCount) {
		shapeList.clear();
		if ((rCount < 3) || (sgmntCount < 4))
			return;
		double a = (bounds.x2 - bounds.x) * 0.5;
		double b = (bounds.y2 - bounds.y) * 0.5;
		double c = (bounds.z2 - bounds.z) * 0.5;
		Point3D tPole = new Point3D(bounds.x + a, bounds.y2, bounds.z + c);
		Point3D bPole = new Point3D(bounds.x + a, bounds.y, bounds.z + c);
		Point3D center = new Point3D(bounds.x + a, bounds.y + b, bounds.z + c);
		// Rings sit at multiples of pi/rCount from the top pole, skipping both poles. For rCount =
		// 7 that is 6 rings at about 25.7, 51.4 ... 154.3 degrees, stored as rows 0 to rCount - 2.
		double ringAngle = Math.PI / rCount;
		double segAngle = (2 * Math.PI) / sgmntCount;
		Point3D[][] rings = new Point3D[rCount - 1][sgmntCount];
		double rAngle = 0, sAngle, y;
		double cosa;
		for (int i = 0; i < rCount - 1; i++) {
			sAngle = 0;
			rAngle += ringAngle;
			// Ring height from the centre follows the cosine of the polar angle, so ring 0 lies
			// near the top pole; the sine is the ring radius as a fraction of a and c.
			y = StrictMath.cos(rAngle) * b;
			cosa = StrictMath.sin(rAngle);
			for (int j = 0; j < sgmntCount; j++) {
				rings[i][j] = new Point3D(StrictMath.cos(sAngle) * cosa * a + center.x, y + center.y, StrictMath.sin(sAngle) * cosa * c + center.z);
				sAngle += segAngle;
			}
		}

		// One polygon per band between neighbouring rings, rCount - 2 in all, each holding four
		// points per segment, so a band is one strip of 4 x sgmntCount points rather than separate
		// quads.
		for (int i = 0; i < rCount - 2; i++) {
			Shape3D.Polygon poly = new Shape3D.Polygon();
			for (int j = 0; j < sgmntCount; j++) {
				int j0 = j;
				int j1 = j + 1;
				// The last segment wraps to vertex 0: with sgmntCount = 7, j = 6 uses j0 = 0 and
				// j1 = 6, closing the band between the last and first vertices.
				if (j == sgmntCount - 1) {
					j0 = 0;
					j1 = j;
				}
				poly.addPoint(rings[i][j0]);
				poly.addPoint(rings[i + 1][j0]);
				poly.addPoint(rings[i + 0][j1]);
				poly.addPoint(rings[i + 1][j1]);
			}
			shapeList.add(poly);
		}

		// Caps are triangle fans: each segment adds one triangle from the top pole to ring 0 and
		// one from the bottom pole to the last ring, so the default 7x7 mesh ends with 5 bands
		// plus 14 triangles, 19 polygons.
		for (int j = 0; j < sgmntCount; j++) {
			int j0 = j;
			int j1 = j + 1;
			if (j == sgmntCount - 1) {
				j0 = 0;
				j1 = j;
			}
			Shape3D.Polygon poly = new Shape3D.Polygon();
			poly.addPoint(tPole);
			poly.addPoint(rings[0][j0]);
			poly.addPoint(rings[0][j1]);
			shapeList.add(poly);
			poly = new Shape3D.Polygon();
			poly.addPoint(bPole);
			poly.addPoint(rings[rCount - 2][j0]);
			poly.addPoint(rings[rCount - 2][j1]);
			shapeList.add(poly);
		}
	}

	/**
	 * Stores the given point objects as they are, so child triangles share their corner points
	 * with the parent.
	 */
	private static class Triangle {
		public Point3D[] pts = new Point3D[3];

		public Triangle(Point3D p1, Point3D p2, Point3D p3) {
			pts[0] = p1;
			pts[1] = p2;
			pts[2] = p3;
		}
	};

	private static class TriangleList {
		public ArrayList<Triangle> list = new ArrayList<Triangle>();

		public TriangleList() {
		}
	};



	/**
	 * Adds two points and scales the sum to length 1; for two unit vertices this is the edge
	 * midpoint pushed out onto the unit sphere. A zero sum gives NaN coordinates, since the scale
	 * becomes infinite.
	 */
	private static Point3D notmalizedSum(Point3D p1, Point3D p2) {
		Point3D p = new Point3D(p1.x + p2.x, p1.y + p2.y, p1.z + p2.z);
		double sc = 1.0 / Math.sqrt(p.x * p.x + p.y * p.y + p.z * p.z);
		p.x *= sc;
		p.y *= sc;
		p.z *= sc;
		return p;
	}
	
	/**
	 * The last unit-sphere triangle list and the iteration count it was built for; -1 makes the
	 * first buildICOSphere call build it.
	 */
	private TriangleList icoTriangleListCache = null;
	private int icoTriangleListCachedForItteration = -1;

	private TriangleList buildICOSphereTriangleList(int iterations) {
		double X = 1.0;
		double Z = (1.0 + Math.sqrt(5.0)) * 0.5;
		// The 12 vertices are cyclic permutations of (0, ±1, ±phi) with phi = (1 + sqrt 5) / 2,
		// scaled by Y to unit length: Y is about 0.5257 and phi * Y about 0.8507, and their
		// squares sum to 1.
		double Y = 2.0 / Math.sqrt(10.0 + 2.0 * Math.sqrt(5.0));
		X *= Y;
		Z *= Y;

		int curIter = 0;
		TriangleList[] tls = { new TriangleList(), new TriangleList() };
		// The 20 base faces, each listing three of those vertices.
		tls[curIter].list.add(new Triangle(new Point3D(Y, Z, 0.0), new Point3D(Z, 0.0, X), new Point3D(Z, 0.0, -X)));
		tls[curIter].list.add(new Triangle(new Point3D(-Y, Z, 0.0), new Point3D(-Z, 0.0, X), new Point3D(-Z, 0.0, -X)));
		tls[curIter].list.add(new Triangle(new Point3D(-Y, -Z, 0.0), new Point3D(-Z, 0.0, X), new Point3D(-Z, 0.0, -X)));
		tls[curIter].list.add(new Triangle(new Point3D(Y, -Z, 0.0), new Point3D(Z, 0.0, X), new Point3D(Z, 0.0, -X)));

		tls[curIter].list.add(new Triangle(new Point3D(0.0, Y, Z), new Point3D(Y, Z, 0.0), new Point3D(Z, 0.0, X)));
		tls[curIter].list.add(new Triangle(new Point3D(Y, Z, 0.0), new Point3D(-Y, Z, 0.0), new Point3D(0.0, Y, Z)));
		tls[curIter].list.add(new Triangle(new Point3D(-Z, 0.0, X), new Point3D(-Y, Z, 0.0), new Point3D(0.0, Y, Z)));

		tls[curIter].list.add(new Triangle(new Point3D(-Z, 0.0, -X), new Point3D(0.0, Y, -Z), new Point3D(0.0, -Y, -Z)));
		tls[curIter].list.add(new Triangle(new Point3D(Z, 0.0, -X), new Point3D(0.0, Y, -Z), new Point3D(0.0, -Y, -Z)));
		tls[curIter].list.add(new Triangle(new Point3D(Z, 0.0, -X), new Point3D(Y, -Z, 0.0), new Point3D(0.0, -Y, -Z)));
		tls[curIter].list.add(new Triangle(new Point3D(-Y, -Z, 0.0), new Point3D(Y, -Z, 0.0), new Point3D(0.0, -Y, -Z)));
		tls[curIter].list.add(new Triangle(new Point3D(-Y, -Z, 0.0), new Point3D(-Z, 0.0, -X), new Point3D(0.0, -Y, -Z)));

		tls[curIter].list.add(new Triangle(new Point3D(-Y, Z, 0.0), new Point3D(0.0, Y, -Z), new Point3D(-Z, 0.0, -X)));
		tls[curIter].list.add(new Triangle(new Point3D(-Y, Z, 0.0), new Point3D(0.0, Y, -Z), new Point3D(Y, Z, 0.0)));
		tls[curIter].list.add(new Triangle(new Point3D(Y, Z, 0.0), new Point3D(Z, 0.0, -X), new Point3D(0.0, Y, -Z)));

		tls[curIter].list.add(new Triangle(new Point3D(Z, 0.0, X), new Point3D(0.0, Y, Z), new Point3D(0.0, -Y, Z)));
		tls[curIter].list.add(new Triangle(new Point3D(-Z, 0.0, X), new Point3D(0.0, Y, Z), new Point3D(0.0, -Y, Z)));
		tls[curIter].list.add(new Triangle(new Point3D(-Z, 0.0, X), new Point3D(-Y, -Z, 0.0), new Point3D(0.0, -Y, Z)));
		tls[curIter].list.add(new Triangle(new Point3D(Y, -Z, 0.0), new Point3D(-Y, -Z, 0.0), new Point3D(0.0, -Y, Z)));
		tls[curIter].list.add(new Triangle(new Point3D(Y, -Z, 0.0), new Point3D(Z, 0.0, X), new Point3D(0.0, -Y, Z)));

		// each pass splits every triangle into four, pushing the edge midpoints onto the unit sphere
		int nxtIter = 1 - curIter;
		// Runs iterations - 1 passes, each multiplying the count by four: iterations = 3 gives 20
		// x 16 = 320 triangles.
		for (int i = 0; i < iterations - 1; i++) {
			tls[nxtIter].list.clear();
			for (int j = 0; j < tls[curIter].list.size(); j++) {
				Triangle tri = tls[curIter].list.get(j);
				Point3D p01 = notmalizedSum(tri.pts[1], tri.pts[0]);
				Point3D p12 = notmalizedSum(tri.pts[2], tri.pts[1]);
				Point3D p20 = notmalizedSum(tri.pts[0], tri.pts[2]);
				tls[nxtIter].list.add(new Triangle(tri.pts[0], p01, p20));
				tls[nxtIter].list.add(new Triangle(tri.pts[1], p12, p01));
				tls[nxtIter].list.add(new Triangle(tri.pts[2], p20, p12));
				tls[nxtIter].list.add(new Triangle(p01, p12, p20));
			}
			// Swaps the roles of the two lists so the next pass reads what this pass wrote, and
			// the list cleared next is the older one.
			curIter = 1 - curIter;
			nxtIter = 1 - nxtIter;
		}
		return tls[curIter];
	}

	/**
	 * Scales the cached unit triangles by the half extents and shifts them to the box centre, so a
	 * unit vertex (x, y, z) lands at (cx + a x, cy + b y, cz + c z).
	 */
	private void buildICOSphere(int iterations) {
		if (icoTriangleListCachedForItteration != iterations) {
			icoTriangleListCache = buildICOSphereTriangleList(iterations);
			icoTriangleListCachedForItteration = iterations;
		}
		TriangleList tl = icoTriangleListCache;
		double a = (bounds.x2 - bounds.x) * 0.5;
		double b = (bounds.y2 - bounds.y) * 0.5;
		double c = (bounds.z2 - bounds.z) * 0.5;
		double cx = bounds.x + a;
		double cy = bounds.y + b;
		double cz = bounds.z + c;
		
		int cnt = tl.list.size();
		// New polygons with three placeholder points are made only when the triangle count
		// changed; otherwise the existing point objects are overwritten with set, in the order of
		// the cached triangles.
		if (shapeList.size() != cnt) {
			shapeList.clear();
			for (int i = 0; i < cnt; i++) {
				Shape3D.Polygon poly = new Shape3D.Polygon();
				poly.addPoint(new Point3D());
				poly.addPoint(new Point3D());
				poly.addPoint(new Point3D());
				shapeList.add(poly);
			}
		}

		for (int i = 0; i < cnt; i++) {
			Triangle tri = tl.list.get(i);

			Point3D[] pts = tri.pts;
			Shape3D.Polygon poly = (Shape3D.Polygon) shapeList.get(i);
			((Point3D) poly.list.get(0)).set(pts[0].x * a + cx, pts[0].y * b + cy, pts[0].z * c + cz);
			((Point3D) poly.list.get(1)).set(pts[1].x * a + cx, pts[1].y * b + cy, pts[1].z * c + cz);
			((Point3D) poly.list.get(2)).set(pts[2].x * a + cx, pts[2].y * b + cy, pts[2].z * c + cz);
		}
	}

}
