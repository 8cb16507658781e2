/*
 * A vertex that holds its own position vector, a color and a packed position key. Constructors and
 * setPosition copy coordinates into that vector rather than keeping the caller's object, so later
 * changes to the source do not move the vertex. Equality is approximate, based on squared
 * distance.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.math.geom.Point3D;

class Vertex {
    private static final double MODEL_MIN_VERTEXES_DISTANCE = 1e-3;
    /**
     * Square of 1e-3, so equals can compare squared distances without taking a square root.
     */
    private static final double MODEL_MIN_VERTEXES_DISTANCE_SQR = 1e-6;    
    
    /**
     * vec() returns this live object, so writes through it move the vertex.
     */
    protected Vector3d vec = new Vector3d();
    
    protected int color;
    protected int positionId;
    
    public Vertex() {
    }
    
    public Vertex(Vertex v) {
        setPosition(v.vec);
    }
    
    public Vertex(Vector3d vec) {
        setPosition(vec);        
    }
    
    public Vertex(Point3D p3d) {
    	setPosition(p3d);                        
    }
    
    public Vertex(double x, double y, double z) {
    	setPosition(x, y, z);                        
    }
    
    public void setPosition(double x, double y, double z) {
        vec.x = x;
        vec.y = y;
        vec.z = z;
    }
    
    public void setPosition(Vector3d vec) {
        this.vec.x = vec.x;
        this.vec.y = vec.y;
        this.vec.z = vec.z;
    }
    
    public void setPosition(Point3D p3d) {
        this.vec.x = p3d.x;
        this.vec.y = p3d.y;
        this.vec.z = p3d.z;
    }
    
    public Vector3d vec() {
        return vec;
    }
    
    public Vertex getCopy() {
        Vertex n = new Vertex();
        n.setPosition(vec);
        n.color = color;
        n.positionId = positionId;
        return n;
    }

    @Override
    public String toString() {
        return vec.toString();
    }
    
    public double getDistanceSqr(Vertex v) {
        return getDistanceSqr(this, v);
    }
    
    public double getDistance(Vertex v) {
        return getDistance(this, v);
    }
    
    public static double getDistanceSqr(Vertex v1, Vertex v2) {
        double x = v1.vec.x - v2.vec.x;
        double y = v1.vec.y - v2.vec.y;
        double z = v1.vec.z - v2.vec.z;
        return x*x + y*y + z*z;
    }
    
    public static double getDistance(Vertex v1, Vertex v2) {
        return Math.sqrt(getDistanceSqr(v1, v2)); 
    }
    
    public boolean equals(Vertex v) {
        return equals(this, v);
    }
    
    /**
     * Vertices closer than 1e-3 count as equal; offsets of 0.0005 on each axis give 7.5e-7, which
     * is below 1e-6.
     */
    public static boolean equals(Vertex v1, Vertex v2) {
        return getDistanceSqr(v1, v2) < MODEL_MIN_VERTEXES_DISTANCE_SQR;
    }                
    
	public int getPositionId() {
		return positionId;
	}

	/**
	 * positionId changes only here, so after setPosition it keeps its old value until this is
	 * called again.
	 */
	public void updatePositionId() {
		positionId = packToInt(vec.x, vec.y, vec.z, 1.2);
	}
	
	/**
	 * Scales each coordinate by 1023/k and truncates it, placing x from bit 20, y from bit 10 and
	 * z in the low bits; with k of 1.2, a coordinate of 1.2 yields 1023.
	 */
	private int packToInt(double x, double y, double z, double k) {
		double n = 1d / k;
		return ((int)(n * x * 1023.0) << 20) | ((int)(n * y * 1023.0) << 10) | (int)(n * z * 1023.0);
	}	
}
