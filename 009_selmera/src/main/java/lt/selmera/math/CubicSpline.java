package lt.selmera.math;

import lt.selmera.chart.chart2D.Point2D;

 /**
    Finds the natural cubic spline defined by given x-y pairs of control-points.
    The second derivatives of the spline at the control points are stored
    and used for interpolation.
  */

public class CubicSpline implements AbstractSpline {

   // array to store x-values of control-points, and array of y-values
   protected double xa[], ya[];
    // used for cubic spline algorithm (stores 2nd derivatives for x-vals)
   protected double y2[];

    
   protected Point2D xy[];

   /**
      Constructor does all the work: given control-points in 2 arrays, and
      the number of control-points, computes the second derivatives and
      samples the spline into the points returned by getLines().
   */
   public CubicSpline(double x[], double y[], int n) {
      // The arrays are kept by reference, so later changes by the caller affect interpolateYAt.
      xa = x;
      ya = y;
      y2 = new double[n];

      // Check spline data
      if (n<2) 
          throw new IllegalArgumentException("Invalid spline data");
      
      // Check array lengths     
      if ((x.length < n) || (y.length < n))
          throw new IllegalArgumentException("Invalid array length. Array is shorter than expected length.");

      double sig, p, u[] = new double[n];

      // This is the natural spline condition: the second derivative is zero at both ends.
      u[0] = y2[0] = 0.0; // set left boundary condition for natural spline
      u[n-1] = y2[n-1] = 0.0; // set right boundary condition for natural spline

      // compute 2nd derivatives
      for (int i=1; i<=n-2; i++) {
          if (x[i] == x[i-1] || x[i+1] == x[i]){
              throw new IllegalArgumentException("Invalid spline data");
          }
          // Forward sweep of the tridiagonal system for the second derivatives. sig is where xa[i]
          // lies between its neighbours, as a fraction.
          sig = (xa[i]-xa[i-1])/(xa[i+1]-xa[i-1]);

          p = sig*y2[i-1]+2.0;
          y2[i] = (sig-1.0)/p;
          u[i] = (ya[i+1]-ya[i])/(xa[i+1]-xa[i]) - (ya[i]-ya[i-1])/(xa[i]-xa[i-1]);
          u[i] = ( 6.0*u[i]/(xa[i+1]-xa[i-1]) - sig*u[i-1])/p;
      }

      // back-substitution of the tridiagonal system
      for (int k=n-2; k>=0; k--) {

          // Starts from y2[n-1] = 0. At k = 0 it reduces to u[0] = 0.
          y2[k] = y2[k]*y2[k+1] + u[k];
      }

      // k indicates how many intermediate values are computed
      int k = 20*(n+1);
      // For example, n = 4 gives k = 100 intervals and 101 points.
      xy = new Point2D[k+1];

      // the x values are sampled uniformly from xa[0] through xa[n-1]
      // and clamped to that range

      for (int i = 0; i<=k; i++) {

          // Samples run from xa[0] to xa[n-1] and are then clamped, which only catches rounding.
          double tempX = xa[0] + (xa[n-1] - xa[0]) * ((double)i/k);

          if (tempX < xa[0]) {

              tempX = xa[0];
          }
          if (tempX > xa[n-1]) {

              tempX = xa[n-1];
          }

          double tempY = interpolateYAt(tempX)[0];

          xy[i]=new Point2D();

          xy[i].x = tempX;
          xy[i].y = tempY;
      }
   }

    public Point2D[] getLines() {
            return xy;
    }

    public double[] interpolateYAt(final double x) {

        int n = y2.length;
        double[] xRef = xa;
        double[] yRef = ya;
        double[] y2Ref = y2;

        int khi = n-1;
        int klo = 0;

        // binary search for the interval of control points that
        // contains the interpolating-point (parameter x)
        while ( khi-klo > 1 ) {
            // Assumes xa is ascending and leaves x between xa[klo] and xa[khi]. An x outside the
            // range uses the first or last interval.
            int k = (khi+klo) / 2;
            if ( xRef[k] > x )
                khi = k;
            else
                klo = k;
        }

        double dx = xRef[khi] - xRef[klo];

        // Should be no 2 control points with same x value
        if (dx == 0)
            throw new IllegalArgumentException("Invalid spline data");

        // linear interpolation weights
        double a = ( xRef[khi] - x)/dx;
        double b = ( x - xRef[klo])/dx;
        double y3 = a*yRef[klo] + b*yRef[khi];

        // cubic correction from the second derivatives
        double y4 = (y2Ref[klo]*(a*a*a-a) + y2Ref[khi]*(b*b*b-b)) * (dx*dx)/6.0;

        // yi = a*y1i + b*y2i + ( (a*a*a - a)*y2i + (b*b*b - b)*y2i+1 ) * dx*dx/6
       
        double sum = y3 + y4;
        
        // This implementation always returns exactly one value.
        return new double[]{sum};
    }
}
