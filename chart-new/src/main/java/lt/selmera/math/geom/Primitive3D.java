package lt.selmera.math.geom;

import java.util.List;

/**
 * Represents 3d geometric primitive
 */
public interface Primitive3D extends Primitive {

  /**
   * @return representation of primitive as a list of Point3D
   */
  List<Point3D> get3DPoints();

  /**
   * Coordinates flattened as x, y, z triples, three values per point.
   */
  double[] get3DPointsArray();

  /**
   * Sets object Id for selection purposes.
   * 
   */
  void setSelectionId( int selectionId);

  /** 
   * @return Id of an object, which is used for selection.
   */
  int getSelectionId();
}
