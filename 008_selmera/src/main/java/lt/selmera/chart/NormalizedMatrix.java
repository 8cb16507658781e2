package lt.selmera.chart;

import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * This class is a container for n by m Z-values.
 * I.e. a NHxNW matrix of 2D values that can be
 * normalized to the range 0..1.
 * Grid coordinate Values are integers starting at 0.
 */
public class NormalizedMatrix extends Matrix {
    
    /**
     * Indexed as z[x][y], with x along width and y along height.
     */
    public double[][] z;

    public NormalizedMatrix(int width, int height) {
        super(width, height);
        z = new double[width][height];
        }

    /**
     * Returns the Z-value that is represented by the
     * point on the grid with the given coordinates.
     */
    public double getZValueAt(int x, int y) { return z[x][y]; }

    /**
     * Returns the x value that is represented by the
     * point on the grid with the given coordinates.
     */
    public double getXValueAt(int x, int y) { return ((double) x) / (resolutionX-1); }
    
    /**
     * Returns the y value that is represented by the
     * point on the grid with the given coordinates.
     */
    public double getYValueAt(int x, int y) { return ((double) y) / (resolutionY-1); }

    /**
     * Returns the 3D point that is represented by the
     * point on the grid with the given coordinates.
     */
    public Point3D getValueAt(int x, int y) {
        // Grid coordinates map to 0..1. Example: with resolutionX 5, x=2 gives 0.5. A resolution
        // of 1 divides by zero.
        return new Point3D(
            (double)x / (resolutionX-1),
            (double)y / (resolutionY-1),
            z[x][y]
            );
        }

    /**
     * Normalizes the grid values to the range 0..1.
     */
    public void normalize(double min, double max) {
        // Example: min 10, max 30 maps 20 to 0.5. If min equals max, s is 0 and the results are
        // NaN or infinite.
        double s    = max-min;
        for (int y=0; y<resolutionY; y++)
         for (int x=0; x<resolutionX; x++) {
          z[x][y] = (z[x][y] - min)/s;
          }
        }
    
    /**
     * Normalizes the grid values to the range 0..1.
     */
    public void normalize() {
        // Infinite values are left out of the range and stay infinite after normalizing. NaN fails
        // both comparisons, so it is ignored too.
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        for (int y=0; y<resolutionY; y++)
         for (int x=0; x<resolutionX; x++) {
          if (z[x][y] > max && z[x][y] != Double.POSITIVE_INFINITY) max = z[x][y];
          if (z[x][y] < min && z[x][y] != Double.NEGATIVE_INFINITY) min = z[x][y];
          }
        normalize(min,max);
        }

  /**
   * Adds base to each value and then takes the natural log. Values equal to -base become negative
   * infinity, and smaller ones become NaN.
   */
  public void logBase(double base) {
        for (int y=0; y<resolutionY; y++)
         for (int x=0; x<resolutionX; x++)
            z[x][y] = Math.log(z[x][y]+base);
        }
    
   public void soften3x3() {
        // Padded by one cell on every side. Border cells repeat their edge neighbours, so the
        // kernel never reads outside the data.
        double smooth[][] = new double[resolutionX+2][resolutionY+2];
        for(int y=0;y<resolutionX;y++)
          {
          // The loop variable y runs over the first (x) index.
          System.arraycopy(z[y],0,smooth[y+1],1,resolutionY);
          smooth[y+1][0] = smooth[y+1][1];
          smooth[y+1][resolutionY+1] = smooth[y+1][resolutionY];
          }
         // Edge rows are copied after the padded columns are complete, so the corners also get
         // edge values.
         System.arraycopy(smooth[1],0,smooth[0],0,resolutionY+2);
         System.arraycopy(smooth[resolutionX],0,smooth[resolutionX+1],0,resolutionY+2);
         // Weights 1-2-1, 2-3-2, 1-2-1 sum to 15, so a constant grid stays unchanged.
         // smooth[xx+1][yy+1] is z[xx][yy].
         for (int yy=0; yy<resolutionY; yy++)
         for (int xx=0; xx<resolutionX; xx++)
           z[xx][yy] =
                ( smooth[xx][yy  ] * 1.
                + smooth[xx+1][yy] * 2.
                + smooth[xx+2][yy] * 1.
                + smooth[xx][yy+1] * 2.
                + smooth[xx+1][yy+1] * 3.
                + smooth[xx+2][yy+1] * 2.
                + smooth[xx][yy+2] * 1.
                + smooth[xx+1][yy+2] * 2.
                + smooth[xx+2][yy+2] * 1.
                )/15.;
        }
        
  public void soften5x5() {
        // Padded by two cells on every side, with both pad cells repeating the nearest real value.
        double smooth[][] = new double[resolutionX+4][resolutionY+4];
        for(int y=0;y<resolutionX;y++)
          {
          System.arraycopy(z[y],0,smooth[y+2],2,resolutionY);
          smooth[y+2][0] = smooth[y+2][1] = smooth[y+2][2];
          smooth[y+2][resolutionY+3] = smooth[y+2][resolutionY+2] = smooth[y+2][resolutionY+1];
          }
         System.arraycopy(smooth[2],0,smooth[0],0,resolutionY+4);
         System.arraycopy(smooth[2],0,smooth[1],0,resolutionY+4);
         System.arraycopy(smooth[resolutionX+1],0,smooth[resolutionX+2],0,resolutionY+4);
         System.arraycopy(smooth[resolutionX+1],0,smooth[resolutionX+3],0,resolutionY+4);

         // The row weight sums 4, 9, 14, 9 and 4 total 40, so a constant grid stays unchanged.
         for (int yy=0; yy<resolutionY; yy++)
         for (int xx=0; xx<resolutionX; xx++)
           z[xx][yy] =
                ( smooth[xx  ][yy  ] * 0.
                + smooth[xx+1][yy  ] * 1.
                + smooth[xx+2][yy  ] * 2.
                + smooth[xx+3][yy  ] * 1.
                + smooth[xx+4][yy  ] * 0.
                + smooth[xx  ][yy+1] * 1.
                + smooth[xx+1][yy+1] * 2.
                + smooth[xx+2][yy+1] * 3.
                + smooth[xx+3][yy+1] * 2.
                + smooth[xx+4][yy+1] * 1.
                + smooth[xx  ][yy+2] * 2.
                + smooth[xx+1][yy+2] * 3.
                + smooth[xx+2][yy+2] * 4.
                + smooth[xx+3][yy+2] * 3.
                + smooth[xx+4][yy+2] * 2.
                + smooth[xx  ][yy+3] * 1.
                + smooth[xx+1][yy+3] * 2.
                + smooth[xx+2][yy+3] * 3.
                + smooth[xx+3][yy+3] * 2.
                + smooth[xx+4][yy+3] * 1.
                + smooth[xx][yy+4] * 0.
                + smooth[xx+1][yy+4] * 1.
                + smooth[xx+2][yy+4] * 2.
                + smooth[xx+3][yy+4] * 1.
                + smooth[xx+4][yy+4] * 0.
                )/40.;
        }

}
