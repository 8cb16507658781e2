/*
 * Maps 3D chart coordinates onto a 2D drawing area through one 4x4 projection matrix that prepare
 * builds from scaling, an optional rotate-and-flip, rotation, elevation and translation. The
 * setters only store values; they take effect at the next prepare, which also needs the area to be
 * set. project multiplies a copy of the source point by that matrix. projectBack uses a cached
 * inverse and recomputes it after prepare marks the matrix as changed.
 */
package lt.selmera.chart.chart3D.engine;

import java.io.Serializable;

import lt.selmera.chart.chart3D.engine.vecmath.Matrix4x4;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class SimpleProjector3D implements Projector3D, Serializable {

  private static final long serialVersionUID = -2018423923747782620L;
  protected Rectangle2D area;
  /**
   * Multiplied by the smaller side of the area in prepare, so 0.75 makes the unit chart cube span
   * three quarters of that side.
   */
  protected double viewScaleX = 0.75;
  protected double viewScaleY = 0.75;
  protected double viewScaleZ = 0.75;
  protected double chartScaleX = 1.0;
  protected double chartScaleY = 1.0;
  protected double chartScaleZ = 1.0;
  protected double transX, transY;

  private Matrix4x4 projectionMatrix;
  /**
   * Set by prepare and cleared once projectBack has recomputed the inverse.
   */
  private boolean isProjectionChanged;
  private Matrix4x4 inverseProjection;
  /**
   * Starts as a unit matrix; prepare writes the y flip and the area height into it.
   */
  private Matrix4x4 m_toEngineSpace = Matrix4x4
      .unitMatrix();

  private boolean rotateAndFlip;

  protected double rotation;
  protected double elevation;

  public void setProjectionArea(Rectangle2D area) {
    this.area = area;
  }

  public Rectangle2D getProjectionAreaReference() {
    return area;
  }

  public Rectangle2D getProjectionArea() {
    return (area == null) ? null : new Rectangle2D(area);
  }

  public GeneralPoint project(GeneralPoint source) {
    return project(source, new Point3D());
  }

  /**
   * The source is copied into the destination first, so both can be the same point, as Shape3D's
   * in-place projection needs. Both arguments must be Point3D, and prepare must have run so that
   * the matrix exists.
   */
  public GeneralPoint project(GeneralPoint source, GeneralPoint destination) {    
    final Point3D src = (Point3D)source;
    final Point3D dst = (Point3D)destination;
    dst.set(src.x, src.y, src.z);
    Matrix4x4.mulInplace(projectionMatrix, dst);
    return destination;
  }

  public Point3D projectBack(Point3D source) {
    return projectBack(source, new Point3D());
  }

  public Point3D projectBack(Point3D source, Point3D destination) {
    // The inverse is computed only on first use or after a new prepare, not on every call.
    if (inverseProjection == null || isProjectionChanged) {
      inverseProjection = projectionMatrix.inverse();
      isProjectionChanged = false;
    }
    destination.set(source.x, source.y, source.z);
    Matrix4x4.mulInplace(inverseProjection, destination);
    return destination;
  }

  @Override
  public Polygon2D project(Rectangle2D rect) {
    return null;
  }

  /**
   * Each step is multiplied onto the matrix built so far, so the steps apply in the order written.
   * Example: with a 400x300 area, zero rotation, elevation and offsets, size is 300, and the chart
   * center (0.5, 0.5, 0.5) moves to the origin, is scaled, shifted to (200, 150), then flipped to
   * y = -150 + 300 = 150.
   */
  public void prepare() {
    // The cast drops any fraction of the smaller side.
    final int size = (int) Math.min(area.height, area.width);
    // center the coordinate system around origin and scale to +-0.5
    projectionMatrix = Matrix4x4.translationMatrix(new Point3D(-0.5, -0.5, -0.5));
    Matrix4x4.mulInplace(
        Matrix4x4.scaleMatrix(new Point3D(chartScaleX, chartScaleY, chartScaleZ)),
        projectionMatrix);

    if (rotateAndFlip) {
      // rotate 90 degrees about z
      Matrix4x4.mulInplace(Matrix4x4.rotationAboutZ(Math.PI / 2), projectionMatrix);
      // flip around y
      Matrix4x4.mulInplace(Matrix4x4.flipAboutY(), projectionMatrix);
    }

    // rescale to project area
    Matrix4x4.mulInplace(
        Matrix4x4.scaleMatrix(new Point3D(size * viewScaleX, size * viewScaleY, size * viewScaleZ)),
        projectionMatrix);

    // rotate around y axis, negative reverses direction
    Matrix4x4.mulInplace(Matrix4x4.rotationAboutY(-rotation * 1), projectionMatrix);
    // tilt
    Matrix4x4.mulInplace(Matrix4x4.rotationAboutX(elevation), projectionMatrix);
    // translate to the projection area plus offsets
    Matrix4x4.mulInplace(
        Matrix4x4.translationMatrix(new Point3D(area.width * 0.5 + transX, area.height * 0.5
            - transY, 0)), projectionMatrix);
    // flip to match 2d coordinates, apply origin of 2d coordinates
    m_toEngineSpace.get()[1][1] = -1;
    // Together with the -1 above, this turns y into height - y, so y grows downward as in 2D
    // drawing.
    m_toEngineSpace.get()[1][3] = area.height;
    Matrix4x4.mulInplace(m_toEngineSpace, projectionMatrix);

    // Tells projectBack that its cached inverse is out of date.
    isProjectionChanged = true;
  }

  public double getChartScaleX() {
    return chartScaleX;
  }

  public double getViewScaleX() {
    return viewScaleX;
  }

  public double getChartScaleY() {
    return chartScaleY;
  }

  public double getViewScaleY() {
    return viewScaleY;
  }

  public double getChartScaleZ() {
    return chartScaleZ;
  }

  public double getViewScaleZ() {
    return viewScaleZ;
  }

  public void setChartXScaling(double scaling) {
    chartScaleX = scaling;
  }

  public void setChartYScaling(double scaling) {
    chartScaleY = scaling;
  }

  public void setChartZScaling(double scaling) {
    chartScaleZ = scaling;
  }

  public void setViewScaling(double scaleX, double scaleY, double scaleZ) {
    viewScaleX = scaleX;
    viewScaleY = scaleY;
    viewScaleZ = scaleZ;
  }

  public void setRotateAndFlip(boolean rotate) {
    this.rotateAndFlip = rotate;
  }

  public Point2D get2DTranslation() {
    return new Point2D(transX, transY);
  }

  public void set2DTranslation(double x, double y) {
    transX = x;
    transY = y;
  }

  /**
   * Always a new point at the origin.
   */
  public Point3D getCenter() {
    return new Point3D();
  }

  /**
   * Copies the area and all three matrices, so a later prepare on the clone cannot alter this
   * projector's matrices.
   */
  @Override
  public Object clone() {
    Object table = null;
    SimpleProjector3D clone;
    try {
      clone = (SimpleProjector3D)super.clone();
    } catch (CloneNotSupportedException e) {      
      return null;
    }
    if (area != null)
      clone.setProjectionArea(new Rectangle2D(area));
    if (projectionMatrix != null)
      clone.projectionMatrix = new Matrix4x4(projectionMatrix);
    if (inverseProjection != null)
      clone.inverseProjection = new Matrix4x4(inverseProjection);
    if (m_toEngineSpace != null)
      clone.m_toEngineSpace = new Matrix4x4(
          m_toEngineSpace);
    return clone;
  }

  /**
   * Used only at the next prepare, where it is negated before the rotation about y.
   */
  public void setRotationAngle(double rotation) {
    this.rotation = rotation;
  }

  public double getRotationAngle() {
    return rotation;
  }

  /**
   * Used only at the next prepare, as the tilt about x.
   */
  public void setElevationAngle(double elevation) {
    this.elevation = elevation;
  }

  public double getElevationAngle() {
    return elevation;
  }

}
