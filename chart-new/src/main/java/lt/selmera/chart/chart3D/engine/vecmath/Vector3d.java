package lt.selmera.chart.chart3D.engine.vecmath;

import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Point3D;

/**
 * 3 dimensional vector
 * @see Point3D
 */
public class Vector3d 
{
	/**
	 * The reference is final but x, y, z are public; calling reverse or normalize on it changes it
	 * for every user.
	 */
	public static final Vector3d Z_VECTOR = new Vector3d(0, 0, 1);
	
	/**
	 * vector's x coordinate
	 */
	public double x = 0;
	/**
	 * vector's y coordinate
	 */
	public double y = 0;
	/**
	 * vector's z coordinate
	 */
	public double z = 0;
	
	/**
	 * Constructs a vector with zero component values
	 */
	public Vector3d()
	{
		super();
	}
	
	/**
	 * Constructs a vector with given coordinates
	 * @param nx vector's x coordinate
	 * @param ny vector's y coordinate 
	 * @param nz vector's z coordinate
	 */
	public Vector3d(double nx, double ny, double nz)
	{
		super();
		x = nx;
		y = ny;
		z = nz;
	}
	
	/**
	 * Constructs a vector given another point from
	 * @param trgn another point to have coordinates based on
	 */
	public Vector3d(Point3D trgn)
	{
		super();
		x = trgn.getX();
		y = trgn.getY();
		z = trgn.getZ();
	}

	/**
	 * Explicitly sets values for vector's components
	 * @param nx vector's x coordinate
	 * @param ny vector's y coordinate 
	 * @param nz vector's z coordinate
	 */
	public void set(double nx, double ny, double nz)
	{
		this.x = nx;
		this.y = ny;
		this.z = nz;
	}

	/**
	 * Normalizes this vector to unity 
	 * @return normalized vector
	 */
	public Vector3d normalize()
	{
		// Changes this vector in place and returns it. A zero vector is returned unchanged instead
		// of being divided by zero; length exactly 1 skips the scaling.
		double vecLen = length();
		if (vecLen == 0 || vecLen == 1) {
			return this;
		}

		double vecScaleFactor = 1.0 / vecLen;

		x *= vecScaleFactor;
		y *= vecScaleFactor;
		z *= vecScaleFactor;
		
		return this;
	}
	
	
	/**
	 * Reverses a vector (multiplies by <code>-1</code>) 
	 * @return reversed vector
	 */
	public Vector3d reverse(){
		// In place; returns this for chaining.
		x = -x;
		y = -y;
		z = -z;
		return this;
	}

	/**
	 * Gets a vector length squared (dot product of the vector with it self)
	 * @return length squared (x*x + y*y + z*z)  
	 */
	public double lengthSq()
	{
		return dot(this, this);
	}
	
	/**
	 * Gets a vector length
	 * @return Math.sqrt(lengthSq())  
	 */
	public double length()
	{
		return Math.sqrt(lengthSq());
	}

	/**
	 * Calculates a normal vector from on point to other having third point. 
	 * Such a vector has length of 1.<br>
	 * <code>vect0 = p2 - p1; <br>
	 * vect1 = p3 - p1; <br></code>
	 * <i>result = vect0 ^ vect1;</i>
	 * @param p1
	 * @param p2
	 * @param p3
	 * @return new normalized normal vector
	 */
	public static Vector3d getNormal(Vector3d p1, Vector3d p2, Vector3d p3)
	{
		// Order matters: (0,0,0), (1,0,0), (0,1,0) give (0,0,1); swapping p2 and p3 gives
		// (0,0,-1). Collinear points give the zero vector.
		return crossProduct(sub(p2, p1), sub(p3, p1)).normalize();
	}

	/**
	 * Calculates a normal vector from on point to other having third point.
	 * Such a vector has length of 1.<br>
	 * <code>vect0 = p2 - p1; <br>
	 * vect1 = p3 - p1; <br> 
	 * ret = vect0 ^ vect1;</code>
	 *
	 * @param p1 vector - one point
	 * @param p2 vector - other point
	 * @param p3 vector - third point
	 * @param ret a resulting vector to be written onto
	 * @return <code>ret</code> to make chaining easier <i>(e.g. pi = Vector3d.getNormal(v1, v2, v3, new Vector3d()))</i>
	 */
	public static Vector3d getNormal(Vector3d p1, Vector3d p2, Vector3d p3, Vector3d ret)
	{
		// All differences are taken before ret is written, so ret may be one of p1, p2, p3.
		final double vect0x = p2.x - p1.x;
		final double vect0y = p2.y - p1.y;
		final double vect0z = p2.z - p1.z;

		final double vect1x = p3.x - p1.x;
		final double vect1y = p3.y - p1.y;
		final double vect1z = p3.z - p1.z;

		ret.x = vect0y * vect1z - vect0z * vect1y;
		ret.y = vect0z * vect1x - vect0x * vect1z;
		ret.z = vect0x * vect1y - vect0y * vect1x;
		ret.normalize();
		return ret;
	}
	
	/**
	 * Calculates a cross product of two vectors<br>
	 * <code>v0 x v1</code>
	 * @param v0  a vector
	 * @param v1  other vector
	 * @return new Vector3d - result
	 * @deprecated use {@link #crossProduct(Vector3d vect1, Vector3d vect2)} - method signature is non-ambiguous now
	 */
	@Deprecated
	public static Vector3d vectorProduct(Vector3d v0, Vector3d v1)
	{
		return crossProduct(v0, v1);
	}

	/**
	 * Calculates a scalar product of two vectors<br>
	 * <code>v0 . v1</code>
	 * @param v0  a vector
	 * @param v1  other vector
	 * @return the scalar product
	 */
	public static double dot(Vector3d v0, Vector3d v1)
	{
		return v0.x * v1.x + v0.y * v1.y + v0.z * v1.z;
	}
	
	/**
	 * Calculates the cosine of the angle between two vectors; both vectors get normalized<br>
	 * @param v0  a vector
	 * @param v1  other vector
	 * @return cosine of the angle
	 */
	@Deprecated
	public static double angle(final Vector3d v0, final Vector3d v1)
	{
		// Both arguments are normalized in place, so the caller's vectors change; a zero vector
		// yields 0.
		v0.normalize();
		v1.normalize();
		return Vector3d.dot(v0, v1);
	}
	
	/**
	 * Calculates a sum off two vectors<br>
	 * <code>v0 + v1</code>
	 * @param v0  a vector
	 * @param v1  other vector
	 * @return new Vector3d - result
	 */
	public static Vector3d add(final Vector3d v0, final Vector3d v1)
	{
		return new Vector3d (v0.x + v1.x, v0.y + v1.y, v0.z + v1.z);
	}
	
	/**
	 * Calculates a difference off two vectors<br>
	 * <code>v0 - v1</code>
	 * @param v0  a given vector
	 * @param v1  other vector to subtract form <code>v0</code>
	 * @return <code>v0 - v1</code>
	 */
	public static Vector3d sub(final Vector3d v0, final Vector3d v1)
	{
		return new Vector3d (v0.x - v1.x, v0.y - v1.y, v0.z - v1.z);
	}
	
	/**
	 * Multiplies a given vector by a scalar  
	 * @param a a scalar factor to multiply by
	 * @param v a vector to be multiplied
	 * @return a * v
	 */
	public static Vector3d scale(final double a, final Vector3d v)
	{
		return new Vector3d (a * v.x, a * v.y, a * v.z);
	}

	public Vector3d getCopy()
	{
		return new Vector3d(x, y, z);
	}
	
	/**
	 * String representation of the vector
	 */
	public String toString()
	{
		return "(" + x + ' ' + y + ' ' + z +')';
	}

	/**
	 * Whether this vector equals to another vector based on x, y and z with respect to a delta value
	 * @param other the other vector
	 * @return whether the vectors are equal or not
	 */
	public boolean equals(Vector3d other) {
		if (other == this) {
			return true;
		}
		// other must not be null; components are compared through DoubleComparator, not with ==.
		return DoubleComparator.equals(this.x, other.x) && DoubleComparator.equals(this.y, other.y) && DoubleComparator.equals(this.z, other.z);
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// null fails instanceof, so equals(null) is false.
		if (obj instanceof Vector3d) {
			return equals((Vector3d) obj);
		}
		return false;
	}

	public int hashCode() {
		// equals compares with a tolerance, which is not transitive, so only a constant hash
		// stays consistent with it.
		return 0;
	}

	public boolean equalsPreciselly(Vector3d other) {
		// Exact comparison: NaN never matches, and 0.0 matches -0.0.
		return ((this.x == other.x) && (this.y == other.y) && (this.z == other.z));
	}

	public Vector3d crossProduct(final Vector3d vect1) {
		return crossProduct(this, vect1);
	}

	public static Vector3d crossProduct(final Vector3d vect0, final Vector3d vect1) {
		// Right-handed: (1,0,0) x (0,1,0) = (0,0,1). Returns a new vector and leaves both inputs
		// untouched.
		return new Vector3d (vect0.y * vect1.z - vect1.y * vect0.z,
						 	 vect0.z * vect1.x - vect1.z * vect0.x,
						 	 vect0.x * vect1.y - vect1.x * vect0.y);
	}
}
