package lt.selmera.chart.chart3D;

import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * Projects chart points onto a screen area. Call prepare() after changing the area, angles,
 * scaling or translation, and before any project or transform call, because those read only the
 * cached values.
 */
public class SimpleProjector3D implements Projector3D {

  /** Read by the 3D ribbon and scatter series; false keeps their plain paths. */
  public static boolean clampReturnsEarly = false;

  protected Rectangle area;

  public SimpleProjector3D() {
    super();
    setScaling(1.0);
    // 0.2617993877991494 is π/12, so both default view angles are 15 degrees.
    setRotationAngle(0.2617993877991494);
    setElevationAngle(0.2617993877991494);
    set2DTranslation(0, 0);
  }

  public void setProjectionArea(Rectangle area) {
    // Only the reference is stored, so later changes to the caller's rectangle show up at the next
    // prepare().
    this.area = area;
  }

  public Rectangle getProjectionArea() {
    return new Rectangle(area);
  }

  // view rotation angle with respect of z axis
  // in radians
  protected double rotation;

  public void setRotationAngle(double rotation) {
    // Clamped to [0, π/2]. NaN passes both checks unchanged.
    if (rotation > Math.PI / 2) {
      rotation = Math.PI / 2;
    }
    if (rotation < 0) {
      rotation = 0;
    }
    this.rotation = rotation;
  }

  public double getRotationAngle() {
    return rotation;
  }

  // view elevation angle with respect of xy plane
  // in radians
  protected double elevation;

  public void setElevationAngle(double elevation) {
    if (elevation > Math.PI / 2) {
      elevation = Math.PI / 2;
    }
    if (elevation < 0) {
      elevation = 0;
    }
    this.elevation = elevation;
  }

  public double getElevationAngle() {
    return elevation;
  }

  // scaling in every dimension
  protected double scaleX;
  protected double scaleY;
  protected double scaleZ;

  public void setScaling(double x, double y, double z) {
    scaleX = x;
    scaleY = y;
    scaleZ = z;
  }

  public void setScaling(double x) {
    setScaling(x, x, x);
  }

  public double getScaleX() {
    return scaleX;
  }

  public double getScaleY() {
    return scaleY;
  }

  public double getScaleZ() {
    return scaleZ;
  }

  // parts of translation which are not depending on
  // renderer bounds
  protected int transX2D;
  protected int transY2D;

  public void set2DTranslation(int x, int y) {
    transX2D = x;
    transY2D = y;
  }

  // helper variables
  protected int scaling2D;
  protected int transX;
  protected int transY;

  // distance from the center of projection to
  // the view plane
  protected float distance = 5;
  // distance multiplied by scaling
  protected float distanceXscaling;

  /**
   * Throws NullPointerException if no area is set. For an 800x600 area at (0,0): transX = 400,
   * transY = 300, scaling2D = 300 (integer halving), distanceXscaling = 1500.
   */
  public void prepare() {
    // scaling and translation from 3D to 2D
    // could be done more rigorous way when
    // projecting points but that way functionality
    // in superclasses can be used
    transX = area.x + area.width / 2 + transX2D;
    transY = area.y + area.height / 2 + transY2D;
    scaling2D = Math.min(area.width, area.height) / 2;
    distanceXscaling = distance * scaling2D;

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

  // helper variables
  protected float sin_rotation;
  protected float cos_rotation;
  protected float sin_elevation;
  protected float cos_elevation;

  protected float sx_cos;
  protected float sy_cos;
  protected float sz_cos;
  protected float sx_sin;
  protected float sy_sin;
  protected float sz_sin;

  public Point project(NormalizedPoint p) {
    return project(p, new Point());
  }

  public Point projectTo2D(Point3D p3) {
    return projectTo2D(p3, new Point());
  }

  public Point3D projectBackTo3D(Point p2, double y) {
    return projectBackTo3D(p2, y, new Point3D());
  }

  /**
   * This inverts projectTo2D, not project. If the area is under 2 px on a side, scaling2D is 0 and
   * the result is infinite or NaN.
   */
  public Point3D projectBackTo3D(Point p2, double y, Point3D p3) {
    // it is not easy to find matching z coordinate
    // so we assume fixed y coordinate
    p3.x = (double) (p2.x - transX) / scaling2D;
    p3.y = y;
    p3.z = (double) (-p2.y + transY) / scaling2D;
    return p3;
  }

  public Point project(NormalizedPoint p, Point p2) {
    // Throws ClassCastException unless p is a Point3D.
    Point3D p3 = (Point3D) p;
    // for right-handerd coordinate system
    // 0.5 because [0..1]
    float u = 0.5f - (float) (p3.x);
    float v = 0.5f - (float) (p3.y);
    float w = (float) (p3.z) - 0.5f;

    float u1 = u * sx_cos - v * sy_sin;
    float v1 = u * sx_sin + v * sy_cos;
    u = u1;
    v = v1;

    // scaling according to view angle
    float xLoc = distanceXscaling / (distance + v * cos_elevation - w * sz_sin);

    float x = xLoc * u;
    float y = -(w * sz_cos + v * sin_elevation) * xLoc;

    // translation
    p2.x = Math.round(x) + transX;
    p2.y = Math.round(y) + transY;

    return p2;
  }

  /**
   * Orthographic view that drops y. For example, x = z = 1 maps to (transX + scaling2D, transY -
   * scaling2D), since screen y grows downward.
   */
  public Point projectTo2D(Point3D p3, Point p2) {
    p2.x = Math.round((float) p3.x * scaling2D) + transX;
    p2.y = Math.round(-(float) p3.z * scaling2D) + transY;
    return p2;
  }

  /**
   * Replaces p with view-space coordinates: y becomes depth after the z rotation and the elevation
   * tilt. A depth of -distance divides by zero.
   */
  public void transform(Point3D p) {

    // 0.5 because [0..1]
    double x = (0.5 - p.x) * scaleX;
    double y = (0.5 - p.y) * scaleY;
    double z = (p.z - 0.5) * scaleZ;

    double x1 = x * cos_rotation - y * sin_rotation;
    double y1 = x * sin_rotation + y * cos_rotation;
    x = x1;
    y = y1;

    double y2 = y * cos_elevation - z * sin_elevation;
    double z2 = y * sin_elevation + z * cos_elevation;
    y = y2;
    z = z2;

    // scaling according to view angle
    double xLoc = distance / (distance + y);

    x *= xLoc;
    z *= xLoc;

    p.x = x;
    p.y = y;
    p.z = z;

  }

  /**
   * Applies the steps of transform in reverse order, using the transposed rotations. The sines and
   * cosines are floats, so a round trip is only approximate. A zero scale divides by zero.
   */
  public void untransform(Point3D p) {

    double x = p.x;
    double y = p.y;
    double z = p.z;

    double xLoc = distance / (distance + y);
    x /= xLoc;
    z /= xLoc;

    double y1 = y * cos_elevation + z * sin_elevation;
    double z1 = -y * sin_elevation + z * cos_elevation;
    y = y1;
    z = z1;

    double x1 = x * cos_rotation + y * sin_rotation;
    double y1r = -x * sin_rotation + y * cos_rotation;
    x = x1;
    y = y1r;

    p.x = 0.5 - x / scaleX;
    p.y = 0.5 - y / scaleY;
    p.z = z / scaleZ + 0.5;

  }

  /**
   * Shallow copy: the clone shares the same area Rectangle.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

}
