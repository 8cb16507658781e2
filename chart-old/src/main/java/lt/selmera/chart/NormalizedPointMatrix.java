package lt.selmera.chart;

import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * This class is a container for n by m Point-values.
 * I.e. a NHxNW matrix of 3D x,y,z values that can be
 * normalized to the range 0..1 for every x,y,z dimension.
 * Grid coordinate Values are integers starting at 0.
 */
public class NormalizedPointMatrix extends Matrix {

    public Point3D[][] points;

    /**
     * Each cell starts with its own Point3D, so the setters can write fields in place.
     */
    public NormalizedPointMatrix(int width, int height) {
        super(width, height);
        points = new Point3D[width][height];
        for (int x=0; x<width; x++)
            for (int y=0; y<height; y++)
                points[x][y] = new Point3D();
        }
   
    /**
     * Sets the 3D point at the given grid position.
     * A non-null point is copied into the existing one, null clears the position.
     */
    public void setValueAt(int x, int y, Point3D p) {
      // Values are copied, so the caller's point is never stored. After a null, the cell holds no
      // point, and every other setter or getter on it throws NullPointerException until a point is set again.
      if(p!=null)
        {
        if(points[x][y]==null) points[x][y] = new Point3D();
        points[x][y].x=p.x;
        points[x][y].y=p.y;
        points[x][y].z=p.z;
        }
      else points[x][y] = null;
        }
    
    public void setXValueAt(int x, int y, double d) { points[x][y].x=d; }
    public void setYValueAt(int x, int y, double d) { points[x][y].y=d; }
    public void setZValueAt(int x, int y, double d) { points[x][y].z=d; }

    /**
     * Returns the Z-value that is represented by the
     * point on the grid with the given coordinates.
     */
    public double getZValueAt(int x, int y) { return points[x][y].z; }

    /**
     * Returns the x value that is represented by the
     * point on the grid with the given coordinates.
     */
    public double getXValueAt(int x, int y) { return points[x][y].x; }
    
    /**
     * Returns the y value that is represented by the
     * point on the grid with the given coordinates.
     */
    public double getYValueAt(int x, int y) { return points[x][y].y; }

    /**
     * Returns the 3D point that is represented by the
     * point on the grid with the given coordinates.
     */
    public Point3D getValueAt(int x, int y) { return points[x][y]; }

    }
