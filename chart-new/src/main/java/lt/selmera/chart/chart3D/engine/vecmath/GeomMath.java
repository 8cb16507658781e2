package lt.selmera.chart.chart3D.engine.vecmath;

/**
 * Various geometric methods implemented
 *
 */
public final class GeomMath {
	
	/**
	 * 2/2^53 is 2^-52, about 2.2e-16, the spacing of doubles just above 1.0.
	 */
	private static final double macheps = 2.0/StrictMath.pow(2.0, 53.0);		
	public static double epsilon = 1e-3;
	
	private GeomMath() {
	}
	
	/**
	 * Returns the distance of a point to a plane. The plane is defined by the
	 * planePoint and its normal vector. The plane normal must be normalized!
	 * 
	 * If the plane normal is not normalized, the result will be the distance
	 * multiplied by the length of the normal. This can save speed in some
	 * cases. The result will be negative if the point is behind
	 * the plane.
	 */
	public static double planeEquation(Vector3d planePoint, Vector3d planeNormal, Vector3d point) {
		// The result equals n·(point - planePoint). Example: normal (0,0,1), planePoint (0,0,2)
		// and point (0,0,5) give 3.
		double D = -planeNormal.x * planePoint.x
				-planeNormal.y * planePoint.y
				-planeNormal.z * planePoint.z;

		return planeNormal.x * point.x
			+ planeNormal.y * point.y
			+ planeNormal.z * point.z + D;
	}
	
	
	/**
	 * Examines if an point (a predefined pixel position for example
	 * touched by the user) is within a triangle.
	 *
	 * @param a First corner of the triangle ( vector(x,y,_) )
	 * @param b Second corner of the triangle ( vector(x,y,_) )
	 * @param c Third corner of the triangle ( vector(x,y,_) )
	 * @param p Examined point. ( vector(x,y,_) )
	 * @return True if point is within the triangle, dummy z-values.
	 */				
	public static boolean pointInTriangle2D(Vector3d a, Vector3d b, Vector3d c, Vector3d p)
	{
	    // Swap b and c if the triangle is wound the other way.
	    if ((c.x - a.x) * (b.y - a.y) - (c.y - a.y) * (b.x - a.x) > 0.0)
	    {
	        Vector3d swap = b;
	        b = c;
	        c = swap;
	    }

	    // The tests are strict, so a point on an edge or corner counts as outside and a degenerate
	    // triangle contains nothing. Only x and y are read.
	    return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x) > 0.0
	    		&& (c.x - b.x) * (p.y - b.y) - (c.y - b.y) * (p.x - b.x) > 0.0
	    		&& (a.x - c.x) * (p.y - c.y) - (a.y - c.y) * (p.x - c.x) > 0.0;
	}
		
	
	private static boolean isCCW2D(Vector3d a, Vector3d b, Vector3d c)
	{
	    return ((b.y - a.y) * (c.x - a.x)) > ((b.y - a.y) * (c.x - a.x));
	}
						
	
	/**
	 * Checks if two line segments intersect.
	 *
	 * @param a1 Start of the first line.
	 * @param b1 End of the first line.
	 * @param a2 Start of the second line.
	 * @param b2 End of the second line.
	 * @return True if lines intersect, else false.
	 */
	public static boolean doLinesIntersect2D(Vector3d a1, Vector3d b1, Vector3d a2, Vector3d b2)
	{
		double s1, s2, s3, s4;
		// s1 and s2 give the sides of a1 and b1 relative to the second line, and s3 and s4 give
		// the sides of a2 and b2 relative to the first. Touching endpoints and collinear overlap
		// report no intersection.
		s1 = (a1.y - a2.y) * (b2.x - a2.x) - (b2.y - a2.y) * (a1.x - a2.x);
		s2 = (b1.y - a2.y) * (b2.x - a2.x) - (b2.y - a2.y) * (b1.x - a2.x);
		s3 = (a2.y - a1.y) * (b1.x - a1.x) - (b1.y - a1.y) * (a2.x - a1.x);
		s4 = (b2.y - a1.y) * (b1.x - a1.x) - (b1.y - a1.y) * (b2.x - a1.x);
		
		return ((s1 < 0.0 && s2 > 0.0) || (s1 > 0.0 && s2 < 0.0)) &&
		((s3 < 0.0 && s4 > 0.0) || (s3 > 0.0 && s4 < 0.0));
	}
	
	
	/**
	 * Checks if two lines are parallel.
	 *
	 * @param a1 Start of the first line.
	 * @param b1 End of the first line.
	 * @param a2 Start of the second line.
	 * @param b2 End of the second line.
	 * @return True if lines are parallel, else false.
	 */
	public static boolean linesAreParallel2D(Vector3d a1, Vector3d b1, Vector3d a2, Vector3d b2)
	{
	    // A vertical segment gives an infinite slope, so it matches any other vertical one
	    // whatever the sign of its dy. A zero-length segment gives NaN and never matches.
	    return aboutEqual((b1.y - a1.y) / (b1.x - a1.x), (b2.y - a2.y) / (b2.x - a2.x))
	    		|| (b1.x - a1.x == 0.0 && b2.x - a2.x == 0.0 && b1.y != a1.y && b2.y != a2.y);
	}
		
	
	/**
	 * Calculates the 2D cross product of (b - a) and (c - a); its sign
	 * tells on which side of the line through a and b the point c lies.
	 *
	 * @param a Start point of the line.
	 * @param b End point of the line.
	 * @param c Examined point.
	 * @return Signed cross product value
	 */
	public static double lineEquation2D(Vector3d a, Vector3d b, Vector3d c)
	{
	    // Example: a (0,0), b (1,0) and c (0,1) give 1, and a point c on the line gives 0.
	    return ((b.x - a.x) * (c.y - a.y)) - ((b.y - a.y) * (c.x - a.x));
	}
				
	
	public static boolean inRangeIncluded(double min, double max, double val) {
		// The bounds may come in either order, and both ends are inclusive.
		return (min <= val && val <= max) || (max <= val && val <= min);
	}	
	
	public static boolean aboutEqual(double v1, double v2) {
		// The tolerance is absolute, so for magnitudes of 4 or more this acts as exact equality.
		return inRangeIncluded(v1-macheps, v1+macheps, v2);
	}
	
	public static int clampByte(int color) {
		// Example: 300 gives 255 and -5 gives 0.
		return color < 0 ? 0 : color > 255 ? 255 : color;
	}	
	
}
