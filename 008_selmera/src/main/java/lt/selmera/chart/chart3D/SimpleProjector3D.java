package lt.selmera.chart.chart3D;

import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * Default 3D projector implementation.
 * Calculates 3D view transformation and projection with simple floating point operations.
 */
public class SimpleProjector3D implements Projector3D 
{
	/** Projection visualization area. */
	protected Rectangle area;

	/** 3D Scaling along X axis. */
	protected double scaleX;
	/** 3D Scaling along Y axis. */
	protected double scaleY;
	/** 3D Scaling along Z axis. */
	protected double scaleZ;

	/** Rotation angle in radians. */
	protected double rotation;
	/** Elevation angle in radians. */
	protected double elevation;

	/** Desired translation along X axis, in pixels. */
	protected int transX2D;
	/** Desired translation along Y axis, in pixels. */
	protected int transY2D;

	/** Scaling factor, assuring correct size of displayed objects. */
	protected int scaling2D;

	/** Effective translation along X axis. */
	protected int transX;
	/** Effective translation along Y axis. */
	protected int transY;

	/** Perspective scaling factor. */
	protected float factor;
	/** Distance to the 3D object. */
	protected float distance;
	/** Temporary variable, storing (scaling2D * distance). */
	protected float distanceXscaling;

	/** Stores sin(rotation). */
	protected float sin_rotation;
	/** Stores cos(rotation). */
	protected float cos_rotation;
	/** Stores sin(elevation). */
	protected float sin_elevation;
	/** Stores cos(elevation). */
	protected float cos_elevation;

	/** Stores scaleX &amp;middot; cos(rotation). */
	protected float sx_cos;
	/** Stores scaleY &amp;middot; cos(rotation). */
	protected float sy_cos;
	/** Stores scaleZ &amp;middot; cos(elevation). */
	protected float sz_cos;
	/** Stores scaleX &amp;middot; sin(rotation). */
	protected float sx_sin;
	/** Stores scaleY &amp;middot; sin(rotation). */
	protected float sy_sin;
	/** Stores scaleZ &amp;middot; sin(elevation). */
	protected float sz_sin;

	/**
	 * Creates projector instance with default parameters.
	 */
	public SimpleProjector3D() 
	{
		// Distance is in centered units and must be set before prepare(), which multiplies it by
		// scaling2D. A larger value gives weaker perspective.
		distance = 5;

		setScaling(1);

		// 15 degrees is about 0.262 rad. Like every setter, the angles take effect only after
		// prepare(), which caches their sines and cosines.
		setRotationAngle(15d * Math.PI / 180); // 15
		setElevationAngle(15d * Math.PI / 180);

		set2DTranslation(0, 0);
	}

	/**
	 * Sets area on the screen was object is to be visualized.
	 * @param area
	 */
	public void setProjectionArea(Rectangle area) 
	{
		this.area = area;
	}

	/**
	 * Gets area on the screen was object is to be visualized.
	 * @return projection area
	 */
	public Rectangle getProjectionArea() 
	{
		// This returns a copy, so callers cannot move the projector's area. It throws
		// NullPointerException if no area was set.
		return new Rectangle(area);
	}

	/**
	 * Sets rotation angle.
	 * @param angle in radians
	 */
	public void setRotationAngle(double angle) 
	{
		// Angles are clamped to [0, pi/2], so the view never turns past a quarter turn or below
		// zero.
		if (angle > Math.PI / 2) 
		{
			angle = Math.PI / 2;
			if (BarSeries3D.x == 0)
				this.rotation = angle;
		}

		if (angle < 0)
			angle = 0;

		this.rotation = angle;
	}

	/**
	 * Gets rotation angle.
	 * @return rotation angle in radians
	 */
	public double getRotationAngle() 
	{
		return rotation;
	}

	/**
	 * Sets elevation angle.
	 * In fact, elevation angle equal to 0.d represents low view angle,
	 * 90.d represents top view.
	 * @param angle in radians
	 */
	public void setElevationAngle(double angle) 
	{
		if (angle > Math.PI / 2) 
		{
			angle = Math.PI / 2;
			if (BarSeries3D.x == 0)
				this.elevation = angle;
		}

		if (angle < 0)
			angle = 0;

		this.elevation = angle;
	}

	/**
	 * Gets elevation angle.
	 * @return elevation angle in radians
	 */
	public double getElevationAngle() 
	{
		return elevation;
	}

	/** 
	 * Sets view scaling along each axis.
	 * @param sx scaling along X axis
	 * @param sy scaling along Y axis
	 * @param sz scaling along Z axis
	 */
	public void setScaling(double sx, double sy, double sz) 
	{
		scaleX = sx;
		scaleY = sy;
		scaleZ = sz;
	}

	/**
	 * Sets view scaling (proportionally along each axis).
	 * @param scaling scaling amount
	 */
	public void setScaling(double scaling) 
	{
		setScaling(scaling, scaling, scaling);
	}

	/**
	 * Sets 2D projection translation.
	 * @param dx desired X shift in pixels
	 * @param dy desired Y shift in pixels
	 */
	public void set2DTranslation(int dx, int dy) 
	{
		transX2D = dx;
		transY2D = dy;
	}

	/**
	 * Applies current projection parameters
	 * and does internal calculations.
	 * After each parameter change,
	 * prepare() method <b>must</b> be called.
	 */
	public void prepare() 
	{
		// The origin is the centre of the area plus the requested shift. For area (0,0,400,300)
		// with no shift, this gives (200,150).
		transX = area.x + area.width / 2 + transX2D;
		transY = area.y + area.height / 2 + transY2D;

		// Integer division: 400x300 gives scaling2D = 175, and with distance 5, distanceXscaling =
		// 875.
		scaling2D = (area.width + area.height) / 4;
		distanceXscaling = scaling2D * distance;

		sin_rotation = (float) Math.sin(rotation);
		cos_rotation = (float) Math.cos(rotation);
		sin_elevation = (float) Math.sin(elevation);
		cos_elevation = (float) Math.cos(elevation);

		sx_cos = (float) (scaleX * cos_rotation);
		sx_sin = (float) (scaleX * sin_rotation);
		sy_cos = (float) (scaleY * cos_rotation);
		sy_sin = (float) (scaleY * sin_rotation);
		sz_cos = (float) (scaleZ * cos_elevation);
		sz_sin = (float) (scaleZ * sin_elevation);
	}

	public Point project(NormalizedPoint np) 
	{
		return project(np, new Point());
	}

	public Point projectTo2D(Point3D p) 
	{
		return projectTo2D(p, new Point());
	}

	public Point3D projectBackTo3D(Point p2D, double y, Point3D p3D) 
	{	
		// This inverts projectTo2D, apart from rounding. The screen carries no depth, so the
		// caller supplies y.
		p3D.x = (double) (p2D.x - transX) / scaling2D;
		p3D.y = y;
		p3D.z = (double) -(p2D.y - transY) / scaling2D;
		
		return p3D;
	}

	public Point3D projectBackTo3D(Point p2D, double y) 
	{
		return projectBackTo3D(p2D, y, new Point3D());
	}
	
	public Point project(NormalizedPoint np, Point p) 
	{
		// np must be a Point3D, or this throws ClassCastException.
		Point3D item = (Point3D) np;

		// Center the normalized coordinates.
		float cx = .5f - (float) item.x; 
		// X and Y are mirrored around 0.5 but Z is not, so normalized 0.5 maps to 0 on every axis.
		float cy = .5f - (float) item.y;
		float cz = (float) item.z - .5f;

		// Calculate requested transformations.
		float cx1 = cx * sx_cos - cy * sy_sin;
		float cy1 = cx * sx_sin + cy * sy_cos;

		float cx2 = cx1;

		// Calculate perspective factor.
		float factor = distanceXscaling / (distance + cy1 * cos_elevation - cz * sz_sin);

		// For the centre point (0.5,0.5,0.5), factor = 875 / 5 = 175, and the point lands on
		// (transX, transY).
		float x = cx2 * factor;
		// Screen Y grows downward, so the height is negated.
		float y = -(cz * sz_cos + cy1 * sin_elevation) * factor;

		p.x = Math.round(x) + transX;
		p.y = Math.round(y) + transY;

		return p;
	}

	public Point projectTo2D(Point3D p3D, Point p2D) 
	{
		// No rotation or perspective is applied here. The input is expected to come from
		// transform().
		p2D.x = Math.round((float) p3D.x * scaling2D) + transX; 
		p2D.y = Math.round(-(float) p3D.z * scaling2D) + transY;

		return p2D;
	}

	/**
	 * This uses the cached sines and cosines, so prepare() must run first. Afterwards, x and z are
	 * screen-plane coordinates and y holds depth.
	 */
	public void transform(Point3D p) {
		double cx = (0.5d - p.x) * scaleX;
		double cy = (0.5d - p.y) * scaleY;
		double cz = (p.z - 0.5d) * scaleZ;
		
		double cx2 = cx * cos_rotation - cy * sin_rotation;
		double cy2 = cx * sin_rotation + cy * cos_rotation;
		double cy3 = cy2 * cos_elevation - cz * sin_elevation;
		double cz2 = cy2 * sin_elevation + cz * cos_elevation;
		
		// Depth 0 gives factor 1. Positive depth shrinks the point toward the centre.
		double factor = distance / (distance + cy3); 
		
		double x = cx2 * factor;
		double z = cz2 * factor;
		
		p.x = x;
		p.y = cy3;
		p.z = z;
	}
	
	/**
	 * This reverses transform(). It needs non-zero scales and distance + y != 0.
	 */
	public void untransform(Point3D p) {
		double x = p.x;
		double y = p.y;
		double z = p.z;
		
		double factor = distance / (distance + y);
		
		double x2 = x / factor;
		double z2 = z / factor;
		
		// This applies the transpose of the elevation rotation from transform().
		double y2 = y * cos_elevation + z2 * sin_elevation;
		double z3 = -y * sin_elevation + z2 * cos_elevation;
		
		double x3 = x2 * cos_rotation + y2 * sin_rotation;
		double y3 = -x2 * sin_rotation + y2 * cos_rotation;
		
		x = x3;
		y = y3;
		
		p.x = 0.5d - x / scaleX;
		p.y = 0.5d - y / scaleY;
		p.z = z3 / scaleZ + 0.5d;
	}
	
	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException ex) {
			// Returns null when the class is not Cloneable. Otherwise it returns a shallow copy
			// that shares the area Rectangle.
			return null;
		}
	}
}
