package lt.selmera.chart.chart3D.engine.vecmath;

import lt.selmera.math.geom.Polygon3D;

public class Plane 
{
	/**
	 * The plane is the set of points p with normal · p + distance = 0.
	 */
	private	double		distance = 0;	//paralel tiesems atstumas

	private	Vector3d	normal = null;

	public Plane(Polygon3D face, int p1, int p2, int p3)
	{
		super();
		
		double[] xpoints = face.getXpoints();
		double[] ypoints = face.getYpoints();
		double[] zpoints = face.getZpoints();
		
		double vx = xpoints[p1];
		double vy = ypoints[p1];
		double vz = zpoints[p1];
		
		// (p1 - p2) x (p1 - p3): swapping p2 and p3 flips the normal. Collinear or repeated points
		// give a zero normal.
		normal = Vector3d.crossProduct(
			new Vector3d(vx - xpoints[p2], vy - ypoints[p2], vz - zpoints[p2]),
			new Vector3d(vx - xpoints[p3], vy - ypoints[p3], vz - zpoints[p3])).normalize();

		// Makes findDistance of point p1 zero. Example: normal (0,0,1) through z = 5 gives -5.
		distance = - normal.x * vx - normal.y * vy - normal.z * vz; //apskaiciuojam atstuma
	}
	
	public Plane(Vector3d normal_, double distance_)
	{
		super();
		
		// Kept as given, not normalized; findDistance is a true distance only for a unit normal.
		normal = normal_;
		distance = distance_;
	}
	
	public Vector3d getNormal()
	{
		return normal;
	}

	public void setNormal(Vector3d normal)
	{
		this.normal = normal;
	}

	
	public double getDistance()
	{
		return distance;
	}

	public void setDistance(double distance)
	{
		this.distance = distance;
	}

	
	/**
	 * Atstumas nuo tasko iki plokstumos
	 * @param p the point
	 * @return the distance
	 * @see #distance
	 */
	public double findDistance(final Vector3d p)
	{
		// Signed: positive on the side the normal points to.
		return p.x * normal.x + p.y * normal.y + p.z * normal.z + distance;
	}
	
	/**
	 * Calculates intersection of a line and a plane
	 * @param a start of a line
     * @param b end of a line
	 * @return a vector describing an intersection of a line with a plane
	 */
	public Vector3d intersection(Vector3d a, Vector3d b)
	{
		Vector3d vector = new Vector3d();
		
		intersection(a, b, vector);
		
		return vector;
	}
	
	
	public void intersection(final Vector3d a, final Vector3d b, final Vector3d result)
	{
		double x10 = b.x - a.x;
		double y10 = b.y - a.y;
		double z10 = b.z - a.z;

		double p = x10 * normal.x + y10 * normal.y + z10 * normal.z;
		
		double aq = findDistance(a);
		
		double fq = aq - distance;
		// distance + fq equals findDistance(a). A parallel line makes p zero and t infinite or
		// NaN; t is not clamped to a..b. Example: plane z = 0, a = (0,0,-1), b = (0,0,1) give t =
		// 0.5.
		double t = -(distance + fq) / p;

		result.x = x10 * t + a.x;
		result.y = y10 * t + a.y;
		result.z = z10 * t + a.z;
	}
}
