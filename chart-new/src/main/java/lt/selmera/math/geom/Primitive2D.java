package lt.selmera.math.geom;

import java.util.List;

/**
 * A primitive that can also be described by an ordered list of 2D points.
 */
public interface Primitive2D extends Primitive {

  /**
   * @return representation of primitive as a list of Point2D
   */
  List<Point2D> get2DPoints();
}
