/*
 * Holds a 4x4 matrix whose top three rows map a point relative to a chosen origin. The offset from
 * the origin is multiplied by the 3x3 part, the fourth column is added as a translation, and the
 * origin is added back. The matrix is the identity, a caller's array, or one built from scales,
 * rotation angles in degrees and translations. The getters return the stored rotations in radians
 * and the stored scales; these stay at 0 and 1 for the first two constructors.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;

public class Transformation3D {
  private double[][] matrix;
	private double xRotation = 0;
  private double yRotation = 0;
  private double zRotation = 0;
  private double xScale = 1;
  private double yScale = 1;
  private double zScale = 1;
  public Transformation3D(){
  	matrix = new double[4][4]; 
    matrix[0][0] = 1;   matrix[1][0] = 0;   matrix[2][0] = 0; matrix[3][0] = 0;
    matrix[0][1] = 0;   matrix[1][1] = 1;   matrix[2][1] = 0;	matrix[3][1] = 0;
    matrix[0][2] = 0;   matrix[1][2] = 0;   matrix[2][2] = 1; matrix[3][2] = 0;
    matrix[0][3] = 0;   matrix[1][3] = 0;   matrix[2][3] = 0; matrix[3][3] = 1;
  }
  /**
   * Keeps the caller's array itself, so later changes to it alter the transform, and the stored
   * angles and scales keep their defaults.
   */
  public Transformation3D(double matrix[][]) {
    this.matrix = matrix;
  }

  /**
   * Starts from a diagonal scale matrix, then applies rotations about X, then Y, then Z by
   * replacing pairs of rows, which equals multiplying on the left. Points are therefore scaled
   * first, rotated about X, then Y, and last about Z.
   */
  public Transformation3D(double xScale, double yScale, double zScale, 
      double xTranslate, double yTranslate, double zTranslate, 
      double xAngleDeg, double yAngleDeg, double zAngleDeg) {   
      // Holds the two new rows while they are computed, so both come from the old rows before
      // either is written back.
      double temp[] = new double[8];
      matrix = new double[4][4];      
      xRotation  = Math.toRadians(xAngleDeg);
      yRotation  = Math.toRadians(yAngleDeg);
      zRotation  = Math.toRadians(zAngleDeg);
      this.xScale = xScale;
      this.yScale = yScale;
      this.zScale = zScale;
   
      matrix[0][0] = xScale;   matrix[1][0] = 0;   matrix[2][0] = 0; matrix[3][0] = 0;
      matrix[0][1] = 0;   matrix[1][1] = yScale;   matrix[2][1] = 0; matrix[3][1] = 0;
      matrix[0][2] = 0;   matrix[1][2] = 0;   matrix[2][2] = zScale; matrix[3][2] = 0;
      matrix[0][3] = 0;   matrix[1][3] = 0;   matrix[2][3] = 0; matrix[3][3] = 1;
      double cos, sin;
      // A zero angle skips its rotation; the test is on the degree value.
      if (xAngleDeg != 0) {
          cos =  StrictMath.cos( xRotation );
          sin =  StrictMath.sin( xRotation );
          temp[0] = cos*matrix[1][0] - sin*matrix[2][0];
          temp[1] = cos*matrix[1][1] - sin*matrix[2][1];
          temp[2] = cos*matrix[1][2] - sin*matrix[2][2];
          temp[3] = cos*matrix[1][3] - sin*matrix[2][3];
          temp[4] = sin*matrix[1][0] + cos*matrix[2][0];
          temp[5] = sin*matrix[1][1] + cos*matrix[2][1];
          temp[6] = sin*matrix[1][2] + cos*matrix[2][2];
          temp[7] = sin*matrix[1][3] + cos*matrix[2][3];
          matrix[1][0] = temp[0]; matrix[1][1] = temp[1]; matrix[1][2] = temp[2]; matrix[1][3] = temp[3];
          matrix[2][0] = temp[4]; matrix[2][1] = temp[5]; matrix[2][2] = temp[6]; matrix[2][3] = temp[7];
      }
      if (yAngleDeg != 0) {
          cos =  StrictMath.cos( yRotation );
          sin =  StrictMath.sin( yRotation );
          temp[0] = cos*matrix[0][0] + sin*matrix[2][0];
          temp[1] = cos*matrix[0][1] + sin*matrix[2][1];
          temp[2] = cos*matrix[0][2] + sin*matrix[2][2];
          temp[3] = cos*matrix[0][3] + sin*matrix[2][3];
          temp[4] = -sin*matrix[0][0] + cos*matrix[2][0];
          temp[5] = -sin*matrix[0][1] + cos*matrix[2][1];
          temp[6] = -sin*matrix[0][2] + cos*matrix[2][2];
          temp[7] = -sin*matrix[0][3] + cos*matrix[2][3];
          matrix[0][0] = temp[0]; matrix[0][1] = temp[1]; matrix[0][2] = temp[2]; matrix[0][3] = temp[3];
          matrix[2][0] = temp[4]; matrix[2][1] = temp[5]; matrix[2][2] = temp[6]; matrix[2][3] = temp[7];
      }
      // With xScale = 2, the other scales 1 and only zAngleDeg = 90, row 0 becomes about (0, -1,
      // 0) and row 1 becomes (2, 0, 0), so the point (1, 0, 0) maps to about (0, 2, 0).
      if (zAngleDeg != 0) {
          cos =  StrictMath.cos( zRotation );
          sin =  StrictMath.sin( zRotation );
          temp[0] = cos*matrix[0][0] - sin*matrix[1][0];
          temp[1] = cos*matrix[0][1] - sin*matrix[1][1] ;
          temp[2] = cos*matrix[0][2] - sin*matrix[1][2];
          temp[3] = cos*matrix[0][3] - sin*matrix[1][3] ;
          temp[4] = sin*matrix[0][0] + cos*matrix[1][0] ;
          temp[5] = sin*matrix[0][1] + cos*matrix[1][1] ;
          temp[6] = sin*matrix[0][2] + cos*matrix[1][2] ;
          temp[7] = sin*matrix[0][3] + cos*matrix[1][3] ;
          matrix[0][0] = temp[0]; matrix[0][1] = temp[1]; matrix[0][2] = temp[2]; matrix[0][3] = temp[3];
          matrix[1][0] = temp[4]; matrix[1][1] = temp[5]; matrix[1][2] = temp[6]; matrix[1][3] = temp[7];
      }

      // Translation is written last, over the fourth column, so it is neither scaled nor rotated.
      matrix[0][3] = xTranslate; matrix[1][3] = yTranslate; matrix[2][3] = zTranslate; matrix[3][3] = 1;
  }
  public double getXRotation(){return xRotation;}
  public double getYRotation(){return yRotation;}
  public double getZRotation(){return zRotation;}

  public double getXScale(){return xScale;}
  public double getYScale(){return yScale;}
  public double getZScale(){return zScale;}

  /**
   * Works on a new Point3D made from point rather than on point itself.
   */
  public Point3D transform(Point3D point, double ox, double oy, double oz){
  	Point3D np = new Point3D(point);
  	transformInplace(np,ox,oy,oz);
    return np;
  }
  /**
   * The origin is the pivot for scaling and rotation: with xScale = 2 and origin (1, 0, 0), the
   * point (3, 0, 0) gives dx = 2 and a new x of 4 + 1 = 5. All three deltas are read before set,
   * so p can be overwritten in place; the bottom matrix row is not used.
   */
  public void transformInplace(Point3D p, double ox, double oy, double oz){
  	double dx = p.x-ox;
  	double dy = p.y-oy;
  	double dz = p.z-oz;
    p.set(
        matrix[0][0]*dx + matrix[0][1]*dy + matrix[0][2]*dz + matrix[0][3]+ox,
        matrix[1][0]*dx + matrix[1][1]*dy + matrix[1][2]*dz + matrix[1][3]+oy,
        matrix[2][0]*dx + matrix[2][1]*dy + matrix[2][2]*dz + matrix[2][3]+oz);
  }
  /**
   * A null origin throws NullPointerException when its fields are read.
   */
  public Point3D transform(Point3D point, Point3D origin){
    return transform(point, origin.x, origin.y, origin.z);
  }
}
