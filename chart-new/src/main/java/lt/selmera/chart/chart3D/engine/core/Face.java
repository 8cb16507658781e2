/*
 * A planar face of three or four vertices that keeps its plane as a normal and an offset, used for
 * depth and front-facing tests. setVertices drops every vertex equal to its next neighbour around
 * the loop and accepts the face only if at least three vertices remain. It then stores them,
 * computes the normal and flips it when its z is positive. The offset comes from the first vertex,
 * so the plane value is zero on the face.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.util.DoubleComparator;

class Face extends Renderable {

	
	// up to 4 vertices supported (by quad) -----------------
	
	protected Vertex v1, v2, v3, v4;
	protected Vector3d normal;
	protected double distance;
	protected Material material;
	private boolean reversed;
	
	private double maxZ;
	private boolean isCachedMaxZ;
	
	
	
	public Face() {
	}
	
	
	
	
	/**
	 * Returns false for a degenerate triangle. For (p, p, q), v1 equals v2 and is dropped, v2 and
	 * v3 fill the first two slots, and the third slot stays empty, so it is rejected.
	 */
	public boolean setVertices(Vertex v1, Vertex v2, Vertex v3) {
		
		Vertex _v1 = null, _v2 = null, _v3 = null;
		
		// separate identical vertices
		if (!v1.equals(v2)) {
			_v1 = v1;
		}
		if (!v2.equals(v3)) {
			if (_v1 == null) {
				_v1 = v2;
			}
			else {
				_v2 = v2;
			}
		}
		if (!v3.equals(v1)) {
			if (_v1 == null) {
				_v1 = v3;
			}
			else if (_v2 == null) {
				_v2 = v3;
			}
			else {
				_v3 = v3; // rejected when _v3 == null
			}
		}
		
		
		if (_v3 != null) {
			return setVeticlesInternal(_v1, _v2, _v3, null);
		}
		else {
			// some vertices coincide, reject this degenerate triangle
			return false;
		}
	}
	
	
	
	
	
	/**
	 * A quad with one coinciding pair degrades to a triangle: for (p0, p1, p1, p2) the second
	 * vertex is dropped and the result is (p0, p1, p2) with v4 null. It is rejected when fewer
	 * than three vertices survive.
	 */
	public boolean setVertices(Vertex v1, Vertex v2, Vertex v3, Vertex v4) {
		
		Vertex _v1 = null, _v2 = null, _v3  = null, _v4 = null;
		
		// separate identical vertices
		if (!v1.equals(v2)) {
			_v1 = v1;
		}
		if (!v2.equals(v3)) {
			if (_v1 == null) {
				_v1 = v2;
			}
			else {
				_v2 = v2;
			}
		}
		if (!v3.equals(v4)) {
			if (_v1 == null) {
				_v1 = v3;
			}
			else if (_v2 == null) {
				_v2 = v3;
			}
			else {
				_v3 = v3;
			}
		}
		if (!v4.equals(v1)) {
			if (_v1 == null) {
				_v1 = v4;
			}
			else if (_v2 == null) {
				_v2 = v4;
			}
			else if (_v3 == null) {
				_v3 = v4;
			}
			else {
				_v4 = v4;
			}
		}
		
		if (_v3 != null) {
			return setVeticlesInternal(_v1, _v2, _v3, _v4);
		}
		else {
			// there is a line or overlapped lines
			return false;
		}
	}
	
	
	
	
	
	/**
	 * Resets the max-z flag and recomputes the normal before the offset, because the offset is
	 * derived from the new normal.
	 */
	private boolean setVeticlesInternal(Vertex v1, Vertex v2, Vertex v3, Vertex v4) {
		
			this.v1 = v1;
			this.v2 = v2;
			this.v3 = v3;
			this.v4 = v4;
			
			isCachedMaxZ = false;
			
			calculateNormal();
			calculateDistance();
			
			return true;
	}
	
	
	
	public Vertex getVertex(int index) {
		switch (index) {
		case 0:
			return v1;
		case 1:
			return v2;
		case 2:
			return v3;
		case 3:
			return v4;
		default:
			return null;
		}
	}
	
	
	
	public void setMaterial(Material material) {
		this.material = material;
	}
	
	
	public Material getMaterial() {
		return material;
	}
	
	
	
	public Vector3d getNormal() {
		return normal;
	}
	
	
	
	public Double getDistance() {
		return distance;
	}
	
	
	
    /**
     * Evaluates the plane equation at the point; the result is zero on the plane and its sign
     * tells the side.
     */
    public Double getDistanceToPoint(Vector3d vec) {
        return Vector3d.dot(normal, vec) + distance;
    }
	
	
	
	
	/**
	 * Makes deep copy of this object.
	 * 
	 * @return a copy of this object
	 */
	public Face getCopy() {
		// Always builds a plain Face. setVertices then recomputes the normal and offset from the
		// copied vertices.
		Face f = new Face();
		
		f.setMaterial(material.getCopy());
		f.distance = distance;
		f.normal = (normal != null)? normal.getCopy(): null;
		f.reversed = reversed;
		f.selectionId = selectionId;
		
		if (v4 == null) {
			// triangle
			f.setVertices(v1.getCopy(), v2.getCopy(), v3.getCopy());
		}
		else {
			// quad
			f.setVertices(v1.getCopy(), v2.getCopy(), v3.getCopy(), v4.getCopy());
		}
		
		return f;
	}
	
	
	
	/**
	 * Largest z among the vertices; v4 counts only for quads.
	 */
	public double maxZ() {
		if (!isCachedMaxZ) {
			double z = v1.vec.z;
			if (v2.vec.z > z) z = v2.vec.z;
			if (v3.vec.z > z) z = v3.vec.z;
			if (v4 != null && v4.vec.z > z) z = v4.vec.z;
			maxZ = z;
		}
		return maxZ;
	}
	
	
	
	private void calculateNormal() {
		if (normal == null) {
			normal = new Vector3d();
		}
		
		if (v1 == null || v2 == null || v3 == null) 
		{
			normal.x = 0;
			normal.y = 0;
			normal.z = 0;
		}
		else 
		{
			Vector3d.getNormal(v1.vec(), v2.vec(), v3.vec(), normal);
			reversed = false;
			// The normal is flipped when its z is greater than zero (within the comparator's
			// tolerance), and reversed records that it was flipped.
			if (DoubleComparator.greaterThan(normal.z, 0d)) {
				normal.reverse();
				reversed = true;
			}
		}
	}
	
	
	
	private void calculateDistance() {
		
		distance = -Vector3d.dot(normal, v1.vec);
	}
	
	
	
	public boolean isReversed() {
		return reversed;
	}
}
