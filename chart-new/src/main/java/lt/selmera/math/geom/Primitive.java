package lt.selmera.math.geom;

import java.io.Serializable;

/**
 * Represents generic geometry primitive
 */
public interface Primitive extends Serializable {
  /**
   * Returns bounding rectangle for this object.
   */
  Rectangle2D getBounds2D();

  /**
   * Test if this object contains another.
   * 
   * @see java.awt.Shape
   */
  boolean contains(Point2D rectangle);

  /**
   * Test if this object contains another.
   * 
   * @see java.awt.Shape
   */
  boolean contains(Rectangle2D rectangle);

  /**
   * Test if this object intersects another object.
   * 
   * @see java.awt.Shape
   */
  boolean intersects(Rectangle2D rectangle);
}
