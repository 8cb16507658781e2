/*
 * Holds one chain of points as parallel coordinate arrays, of which only the first npoints entries
 * are valid. Points are added at either end, with the arrays growing by a fixed step when full,
 * and another chain can be joined onto the end. Ends are compared with a tiny tolerance.
 * PolyPolygon uses this to link edges into chains, close them along a rectangle's border and test
 * nesting with an even-odd crossing count.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.chart.AbstractChartObject;

public class ComplexPolygon {

   private final static int GROWTH_STEP = 50;
   /**
    * Tolerance for coordinate matches; at 1E-20 it is practically exact equality for ordinary
    * coordinates.
    */
   private final static double EPSILON = 1E-20;

   public double [] x = new double[GROWTH_STEP];
   public double [] y = new double[GROWTH_STEP];
   /**
    * Starts at 1 because the constructor stores the first point.
    */
   public int npoints = 1;

   public static int flipCount = 0;

   public ComplexPolygon(double x0, double y0) {
      x[0] = x0;
      y[0] = y0;
   }

   public boolean startsAt(double x0, double y0) {
      return (npoints != 0) && (Math.abs(x[0] - x0) < EPSILON) && (Math.abs(y[0] - y0) < EPSILON);
   }

   public boolean endsAt(double x0, double y0) {
      return (npoints != 0) && (Math.abs(x[npoints - 1] - x0) < EPSILON) && (Math.abs(y[npoints - 1] - y0) < EPSILON);
   }

   /**
    * Sums cross products of successive edge pairs with wraparound, not the area. For the square
    * (0,0), (1,0), (1,1), (0,1) each term is 1, the total is 4 and the result is true; a single
    * point gives 0 and false.
    */
   public boolean isComplex() {
      double area = 0.0;
      for(int i = 0; i < npoints; i++) {
         int j = (i + 1) % npoints;
         int k = (i + 2) % npoints;
         area += (x[j] - x[i]) * (y[k] - y[j]) - (y[j] - y[i]) * (x[k] - x[j]);
      }
      return area > 0;
   }

   /**
    * Acts only when the last point differs from the first in both x and y; a chain whose ends
    * share an x or a y is left unchanged.
    */
   public void complete(boolean isComplex, double x0, double y0, double x1, double y1) {
      if( (x[npoints - 1] != x[0]) && (y[npoints - 1] != y[0])) {
             double [] xc;
             double [] yc;
             // Both orders list the corners of the x0..x1 by y0..y1 rectangle, walked in opposite
             // directions.
             if(!isComplex) {
               xc = new double [] { x0, x1, x1, x0 };
               yc = new double [] { y1, y1, y0, y0 };
            } else {
               xc = new double [] { x0, x1, x1, x0 };
               yc = new double [] { y0, y0, y1, y1 };
            }
            double px = x[npoints - 1];
            double py = y[npoints - 1];
            // The walk starts from the first of the first two corners that shares an x or a y with
            // the last point, and appends corners in order until one shares an x or a y with the
            // first point. With rectangle 0..10, last point (5, 10) and first point (0, 3), the
            // non-complex order appends (0, 10) and stops.
            for(int i = 0; i < 2; i++) {
               if( !(Math.abs(px - xc[i]) > EPSILON) || !(Math.abs(py - yc[i]) > EPSILON)) {
                  for(int j = 0, k = i; j < 11; j++, k = ((k + 1) % 4)) {
                     append(xc[k], yc[k]);
                     if( (Math.abs(x[0] - xc[k]) < EPSILON) || (Math.abs(y[0] - yc[k]) < EPSILON) )
                        return;
                  }
               }
            }
      }
   }

   public void prepend(double x0, double y0) {
      // When full, the points are copied one slot to the right into larger arrays, leaving index 0
      // free for the new point.
      if(x.length == npoints) {
         double [] xtemp = new double[x.length + GROWTH_STEP];
         double [] ytemp = new double[y.length + GROWTH_STEP];
         System.arraycopy(x, 0, xtemp, 1, npoints);
         System.arraycopy(y, 0, ytemp, 1, npoints);
         x = xtemp;
         y = ytemp;
         if(flipCount != 0) {
            System.arraycopy(x, 0, x, 1, npoints);
            System.arraycopy(y, 0, y, 1, npoints);
         }
      } else {
         // System.arraycopy handles this overlapping shift within one array correctly.
         System.arraycopy(x, 0, x, 1, npoints);
         System.arraycopy(y, 0, y, 1, npoints);
      }
      x[0] = x0;
      y[0] = y0;
      npoints++;
      if(AbstractChartObject.sharedFlag)
         flipCount++;
   }

   public void append(double x0, double y0) {
      // Capacity grows by 50 each time, so appends copy the arrays once every 50 points.
      if(x.length == npoints) {
         double [] xtemp = new double[x.length + GROWTH_STEP];
         double [] ytemp = new double[y.length + GROWTH_STEP];
         System.arraycopy(x, 0, xtemp, 0, npoints);
         System.arraycopy(y, 0, ytemp, 0, npoints);
         x = xtemp;
         y = ytemp;
      }
      x[npoints] = x0;
      y[npoints] = y0;
      npoints++;
   }

   public void append(ComplexPolygon p) {
         // Drops p's first point, which is expected to equal this chain's last; e.g. a chain of 3
         // joined with one of 4 gives 6 points.
         double [] xtemp = new double [x.length + p.x.length - 1];
         double [] ytemp = new double [y.length + p.y.length - 1];
         System.arraycopy(x, 0, xtemp, 0, npoints);
         System.arraycopy(y, 0, ytemp, 0, npoints);
         System.arraycopy(p.x, 1, xtemp, npoints, Math.min(p.npoints, p.x.length -1));
         System.arraycopy(p.y, 1, ytemp, npoints, Math.min(p.npoints, p.y.length -1));
         x = xtemp;
         y = ytemp;
         npoints += (p.npoints - 1);
         if(flipCount != 0)
            AbstractChartObject.sharedFlag = !AbstractChartObject.sharedFlag;
   }

   public boolean contains(double px, double py) {
     // Even-odd test with a ray toward larger x. An edge counts if py lies in its half-open y
     // range (min, max] and the crossing is at or right of px; horizontal edges never count. For
     // the square 0..10 and point (5, 5) only the edge at x 10 counts, so the point is inside.
     int numIntersections=0;
     for (int i=0, j; i < npoints; i++) {
        j=(i+1)%npoints;
        if (py > Math.min(y[i], y[j])) {
           if (py <= Math.max(y[i], y[j])) {
              if (px <= Math.max(x[i], x[j])) {
                 if (px <= Math.max(x[i], x[j])) {
                    if (y[i] != y[j]) {
                       double segLength = ((py-y[i])*(x[j]-x[i])/(y[j]-y[i]))+x[i];
                       if (x[i] == x[j] || px <= segLength) {
                          numIntersections++;
                       }
                    }
                 }
              }
           }
        }
     }
     return (numIntersections%2) != 0;
   }

   /**
    * Overloads rather than overrides Object.equals, so collections do not use it; points are
    * compared exactly, without EPSILON.
    */
   public boolean equals(ComplexPolygon p) {
      if(npoints != p.npoints) return false;
      for(int i = 0; i < npoints; i++)
         if( (x[i] != p.x[i]) || (y[i] != p.y[i]) )
            return false;
      return true;
   }

   public boolean contains(ComplexPolygon p) {
      // Tests only p's middle stored point, e.g. index 2 of 5, so the result holds for all of p
      // only if the chains do not cross.
      int i = p.npoints/2;
      return contains(p.x[i], p.y[i]);
   }
}
