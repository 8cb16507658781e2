package lt.selmera.math.geom;

/**
 * Point2D extension to represent Polar coordinates where radius X => Point2D.X and angle Y =>
 * Point2D.Y
 *
 */

public class PolarPoint extends Point2D
{
  private static final long serialVersionUID = 2816805705358485698L;

  public PolarPoint()
  {
  }

  // the angle comes first, the radius second
  public PolarPoint(double y, double x)
  {
    this.x = x;
    this.y = y;
  }

  /**
   * Returns a new copied PolarPoint
   *
   * @param polarpnt
   */
  public PolarPoint(PolarPoint polarpnt)
  {
    x = polarpnt.getRadius();
    y = polarpnt.getAngle();
  }

  /**
   * The radius is stored in x and the angle in y.
   */
  public double getRadius()
  {
    return getX();
  }

  public double getAngle()
  {
    return getY();
  }

}
