/*
 * Maps points of a unit cube to screen pixels with a perspective view that turns the cube about
 * its vertical (z) axis by the rotation angle and tilts it by the elevation angle. The setters
 * only store angles, scales, offset and area. prepare turns them into the screen centre, the pixel
 * scale and the sine/cosine products that project, transform and untransform read, so it has to
 * run after any setter and before projecting. transform and untransform convert in place between
 * cube coordinates and an intermediate view space. projectTo2D and projectBackTo3D map that view
 * space to and from pixels.
 */
package lt.selmera.chart.chart3D;

import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.chart3D.engine.Point3D;

public class SimpleProjector3D implements Projector3D
{
	protected Rectangle area;
	
	/**
	 * Per-axis scale factors and the two view angles in radians; the angle setters keep both
	 * angles within 0..π/2.
	 */
	protected double scaleX, scaleY, scaleZ, rotation, elevation;
	/**
	 * Pixel offset that prepare adds to the centre of the projection area.
	 */
	protected int transX2D, transY2D;
	
	/**
	 * scaling2D is the pixel size of one view-space unit and transX/transY the screen centre, all
	 * derived by prepare.
	 */
	protected int scaling2D;
	protected int transX, transY;
	
	protected float factor;
	/**
	 * Viewer distance in view-space units: a point at depth 0 gets a perspective factor of 1,
	 * deeper points shrink and nearer ones grow.
	 */
	protected float distance = 5.0f;
	
	/* precalculated factors for optimization */
	protected float distanceXscaling;
   protected float sin_rotation, cos_rotation, sin_elevation, cos_elevation;
   protected float sx_cos, sy_cos, sz_cos, sx_sin, sy_sin, sz_sin;
	
	/**
	 * Shared by every instance and also read by ScatterSeries3D and SplineRibbonSeries to change
	 * how they draw; in the angle setters an angle above π/2 is stored as π/2 whichever way the
	 * flag is set.
	 */
	public static boolean clampReturnsEarly;
	
	public SimpleProjector3D()
	{
		/* default values */
		setScaling(1.0);
		// 15 degrees converted to radians, about 0.262.
		setRotationAngle(15.0 * Math.PI / 180.0);
		setElevationAngle(15.0 * Math.PI / 180.0);
		// No projection area is set here, so setProjectionArea has to be called before prepare,
		// which reads the area.
		set2DTranslation(0, 0);
	}
	
	/* TRANSFORM CODE */
	
	public void setProjectionArea(Rectangle area)
   {
      // The rectangle is kept by reference, not copied; later changes to it take effect at the
      // next prepare.
      this.area = area;
   }
	
	/**
	 * Returns a copy so callers cannot move the stored area.
	 */
	public Rectangle getProjectionArea() { return new Rectangle(area); }
	
	public void setRotationAngle(double r)
	{
		// Angles above π/2 become π/2 and negative ones become 0, e.g. 2.0 is stored as about
		// 1.571 and -0.1 as 0.
		if (r > Math.PI / 2.0)
		{
			r = Math.PI / 2.0;
			if (!clampReturnsEarly)
			{
				rotation = r;
				return;
			}
		}
		if (r < 0.0) r = 0.0;
		rotation = r;
	}
	
	public double getRotationAngle() { return rotation; }
	
	public void setElevationAngle(double e)
   {
		if (e > Math.PI / 2.0)
		{
			e = Math.PI / 2.0;
			if (!clampReturnsEarly)
			{
				elevation = e;
				return;
			}
		}
		if (e < 0.0) e = 0.0;
	   elevation = e;
	}
	
	public double getElevationAngle() { return elevation; }
	
	public void setScaling(double scaleX, double scaleY, double scaleZ)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
	}
	
	public void setScaling(double s)
   {
		setScaling(s, s, s);
   }
	
	public void set2DTranslation(int transX2D, int transY2D)
	{
		this.transX2D = transX2D;
		this.transY2D = transY2D;
	}
	
	public void prepare()
	{
	   // Centre of the area plus the 2D offset, e.g. area (0,0,400,300) with no offset gives
	   // (200,150).
	   transX = area.x + area.width / 2 + transX2D;
	   transY = area.y + area.height / 2 + transY2D;
	   
	   /* scaling for 2D projection and for the distance */
	   scaling2D = (area.width + area.height) / 4;
	   // With a 400x300 area, scaling2D is (400+300)/4 = 175 by integer division, and
	   // distanceXscaling is 175 * 5 = 875.
	   distanceXscaling = scaling2D * distance;
	   
	   /* calculated now once for optimization */
	   sin_rotation = (float) Math.sin(rotation);
      cos_rotation = (float) Math.cos(rotation);
      sin_elevation = (float) Math.sin(elevation);
      cos_elevation = (float) Math.cos(elevation);
      
      // Folding each axis scale into the sine/cosine products lets project scale and rotate with
      // one multiply per term.
      sx_cos = (float) (scaleX * cos_rotation);
      sx_sin = (float) (scaleX * sin_rotation);
      sy_cos = (float) (scaleY * cos_rotation);
      sy_sin = (float) (scaleY * sin_rotation);
      sz_cos = (float) (scaleZ * cos_elevation);
      sz_sin = (float) (scaleZ * sin_elevation);
	}
	
	/* PROJECTION CODE */
	
	public Point project(NormalizedPoint p) { return project(p, new Point()); }
	
	public Point projectTo2D(Point3D p3D) { return projectTo2D(p3D, new Point()); }
	
	public Point3D projectBackTo3D(Point scrPtr, double yCoord3D, Point3D p3D)
	{
	   // Inverts projectTo2D; the depth it drops has to be supplied as yCoord3D.
	   p3D.x = (double) (scrPtr.x - transX) / (double) scaling2D;
	   p3D.y = yCoord3D;
	   p3D.z = (double) -(scrPtr.y - transY) / (double) scaling2D;
	   
	   return p3D;
	}
	
	public Point3D projectBackTo3D(Point scrPtr, double yCoord3D)
	{
	   return projectBackTo3D(scrPtr, yCoord3D, new Point3D());
	}
	
	public Point project(NormalizedPoint pt, Point scrPtr)
   {
      // The cast means pt has to be a Point3D, or a ClassCastException is thrown.
      Point3D p3D = (Point3D) pt;
      
      /* translate the center of the cube into the coordinate origin to rotate the cube around its center
       * (from normalized space to 3D world space) */
      float centeredX = 0.5f - (float) p3D.x;
      // x and y are mirrored about the cube centre while z is only shifted, so the point
      // (0.5,0.5,0.5) maps to the origin.
      float centeredY = 0.5f - (float) p3D.y;
      float centeredZ = (float) p3D.z - 0.5f;
      
      float xWorld = centeredX * sx_cos - centeredY * sy_sin;
      float yWorld = centeredX * sx_sin + centeredY * sy_cos;
      
      // The depth after tilting by the elevation goes into the perspective divisor; for the cube
      // centre the depth is 0, so the factor is 875/5 = 175 with the example area and the point
      // lands on (transX, transY).
      float factor = distanceXscaling / (distance + yWorld * cos_elevation - centeredZ * sz_sin);
      
      float x2D = xWorld * factor;
      // Negated because screen y grows downward while z grows upward.
      float y2D = -(centeredZ * sz_cos + yWorld * sin_elevation) * factor;
      
      scrPtr.x = Math.round( x2D ) + transX;
      scrPtr.y = Math.round( y2D ) + transY;
      
      return scrPtr;
   }
	
	public Point projectTo2D(Point3D p3D, Point scrPtr)
	{
		// Orthographic step: y, which holds the depth produced by transform, is dropped and x and
		// z are scaled by scaling2D; applied after transform, it gives the same pixel as project
		// up to float rounding.
		scrPtr.x = Math.round( (float)p3D.x * scaling2D ) + transX;
      scrPtr.y = Math.round( -(float)p3D.z * scaling2D ) + transY;
		return scrPtr;
	}
	
	/* not loosing mapping information (normalized -> world space -> screen) */
	
	public void transform(Point3D point3D)
	{
		// Same steps as project, but in double precision and without scaling2D, so the result
		// stays in view-space units.
		double centeredX = (0.5 - point3D.x) * scaleX;
	   double centeredY = (0.5 - point3D.y) * scaleY;
	   double centeredZ = (point3D.z - 0.5) * scaleZ;
	   
	   double xWorld = centeredX * cos_rotation - centeredY * sin_rotation;
	   double yWorld = centeredX * sin_rotation + centeredY * cos_rotation;
	   double sx2D = xWorld;
	   double sy2D = yWorld;
	   double sz2D = sy2D * cos_elevation - centeredZ * sin_elevation;
	   double sy3D = sy2D * sin_elevation + centeredZ * cos_elevation;
	   
	   double factor = distance / (distance + sz2D); /* depth perception */
	   double projX = sx2D * factor;
	   double projY = sy3D * factor;
	   
	   // Stored as x = screen x, y = depth, z = screen y, the layout that projectTo2D and
	   // untransform read.
	   point3D.x = projX;
	   point3D.y = sz2D;
	   point3D.z = projY;
	}
	
	public void untransform(Point3D point3D)
	{		
	   double projX = point3D.x;
	   double sz2D = point3D.y;
	   double projY = point3D.z;
	   
	   // Keeping the depth in y lets the perspective factor be rebuilt exactly; the tilt and the
	   // rotation are then undone with their sine terms negated.
	   double factor = distance / (distance + sz2D); /* depth perception */
	   double sx2D = (double) projX / factor;
	   double sy3D = (double) projY / factor;
	   double sy2D = sz2D  * cos_elevation + sy3D * sin_elevation;
	   double centeredZ = -sz2D * sin_elevation + sy3D * cos_elevation;
	   double xWorld = sx2D * cos_rotation + sy2D * sin_rotation;
	   double yWorld = -sx2D * sin_rotation + sy2D * cos_rotation;
	   
	   // A zero scale on an axis gives an infinite or NaN coordinate here.
	   double centeredX = xWorld / scaleX;
	   double centeredY = yWorld / scaleY;
	   
	   point3D.x = 0.5 - centeredX;
	   point3D.y = 0.5 - centeredY;
	   point3D.z = centeredZ / scaleZ + 0.5;
	}
	
	public Object clone()
	{
		// Object.clone makes a shallow copy, so the clone shares the area Rectangle; null is
		// returned if cloning is refused.
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
		}
		return null;
	}
}
