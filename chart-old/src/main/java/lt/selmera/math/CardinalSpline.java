package lt.selmera.math;

import java.util.Vector;

import lt.selmera.util.DoubleArray;

/**
  Finds a series of points along a (Cardinal) spline for a given set of
  control points.
*/

public class CardinalSpline {

	/**
	 * Control points sit at 1..n; slots 0 and n+1 hold extra end points set by interpolate().
	 */
	private double xp[];
	private double yp[];
	private int n;

	private double t;
	private int iSamples;
	private double minSpacing;

	private DoubleArray wholeX, wholeY;
	private Vector partialX, partialY;

	private double cx0[];
	private double cx1[];
	private double cx2[];
	private double cx3[];

  /**
	  Constructor initializes cubic interpolator. Pre-computing the
	  interpolation coefficients (rather than just the interpolation
	  points when needed) takes extra initialization time, but makes
	  the interpolation calculation simpler.

		The tension value divides the tangent vectors at each control point.
		The spacing value is the minimum spacing between control points:
		segments shorter than twice this value get fewer samples, but
		at least one.
  */
	
  public CardinalSpline(double px[], double py[], int numPoints,
	double tension, int frequency, double spacing) {
	
		if (numPoints<2) 
			throw new IllegalArgumentException("Invalid spline data");
		n = numPoints;
		if (frequency<1)
			throw new IllegalArgumentException("Illegal interpolation frequency");
		t = tension;
		iSamples = frequency;
		if (spacing<0.0)
			throw new IllegalArgumentException("Illegal spline data");
		minSpacing = spacing;
    
		xp = new double[n+2];
    yp = new double[n+2];
		
    
		wholeX = new DoubleArray();
		wholeY = new DoubleArray();

		partialX = new Vector();
		partialY = new Vector();

		for (int i = 0; i<numPoints; i++) {
			xp[i+1] = px[i];
			yp[i+1] = py[i];
		}
		// These are the cubic Bernstein weights at each sample's parameter value.
		cx0 = new double[iSamples];
    cx1 = new double[iSamples];
    cx2 = new double[iSamples];
    cx3 = new double[iSamples];

		// This local t shadows the tension field. Sample c uses t = c / iSamples, so the last
		// sample stops one step short of t = 1.
		double t = 0.0;
    for (int c=0;c<iSamples;c++) {

			double dx0 = 1-t;
      double dx0t = dx0 * dx0;
      double dxt2 = t   * t;
      double b0 =       dx0 * dx0t;
      double b1 = 3.0 * t   * dx0t;
      double b2 = 3.0 * dxt2* dx0;
      double b3 =       dxt2  * t;

			cx0[c] = b0;
      cx1[c] = b1;
      cx2[c] = b2;
      cx3[c] = b3;
			t = (double) (c + 1) / iSamples;
    }
   
  }


  
  /**
	  Computes the interpolated points of the spline.
    Call this after constructing object.
  */

	public void interpolate() {

		// Need to append 2 extra start/end points, to sketch from the
		// very ends of the curve to the ends of the data.
		// With closed curves we're safe. 
		if ( (xp[1]==xp[n]) && (yp[1]==yp[n]) ) {
			// For a closed curve (first point equals last), the neighbours wrap around: the point
			// before the start is point n-1 and the point after the end is point 2.
			xp[0] = xp[n-1];
			yp[0] = yp[n-1];
			xp[n+1] = xp[2];
			yp[n+1] = yp[2];
		}
		else {
			// extrapolate the end points by reflecting the neighbouring ones
			xp[0] = (xp[1] - (xp[2]-xp[1]) );
			yp[0] = (yp[1] - (yp[2]-yp[1]) );
			xp[n+1] = (xp[n] + (xp[n]-xp[n-1]) );
			yp[n+1] = (yp[n] + (yp[n]-yp[n-1]) );
		}

		double dxi, dyi, dist;
		
		int nSteps;

		// Normally the number of steps between control points is constant,
		// but when some points are very close together, cut the steps
		// (down to a single step).
		for (int i=1; i<n; i++) {
			
			dxi = (xp[i+1] - xp[i]) * (xp[i+1] - xp[i]);
			dyi = (yp[i+1] - yp[i]) * (yp[i+1] - yp[i]);
			dist = java.lang.Math.sqrt(dxi+dyi);
			nSteps = iSamples;
			if (dist < minSpacing*2) {
				// For example, 20 samples, spacing 5 and dist 5 give 20 / 2 / 3 = 3 steps. dist 0
				// divides to infinity and gives 0, which the next line raises to 1.
				nSteps = (int)(iSamples / (((minSpacing*2)/dist))/3.0);
			}
			if (nSteps == 0) nSteps=1;

			double x, y;
			DoubleArray buffX = new DoubleArray();
			DoubleArray buffY = new DoubleArray();
			
			for (int j=0; j<nSteps; j++) {

				// Inner Bezier handles come from the tangent p[i+1] - p[i-1] divided by the
				// tension. They use the extra points at 0 and n+1 for the end segments.
				x = xp[i] * cx0[j] + (xp[i]+ (xp[i+1]-xp[i-1])/t) * cx1[j]
									 + (xp[i+1]-(xp[i+2]-xp[i])/t) * cx2[j]
					+ xp[i+1] * cx3[j];

				y = yp[i] * cx0[j] + (yp[i]+ (yp[i+1]-yp[i-1])/t) * cx1[j]
										 + (yp[i+1]-(yp[i+2]-yp[i])/t) * cx2[j]
					+ yp[i+1] * cx3[j];

				// Each segment's samples start at its own control point and leave out its end.
				// Repeated calls keep appending to the same lists.
				wholeX.addElement(x);
				wholeY.addElement(y);

				buffX.addElement(x);
				buffY.addElement(y);
			}
			partialX.addElement(buffX);
			partialY.addElement(buffY);
		}
		// finish off the curve...
		wholeX.addElement(xp[n]);
		wholeY.addElement(yp[n]);
		((DoubleArray)partialX.lastElement()).addElement(xp[n]);
		((DoubleArray)partialY.lastElement()).addElement(yp[n]);
	}

	/**
		Returns the x or y values of all interpolated points of the spline.
*/

	public double[] getWholeSplinePointsX() { return wholeX.toArray(); }

	public double[] getWholeSplinePointsY() { return wholeY.toArray(); }

	/**
		Returns a Vector of DoubleArray's containing the x-values of the
		interpolated points for each segment/control point of the spline.
		(Note the number of segments should be numControlPoints-1).
	*/

	public Vector getPartialSplinePointsX() { return partialX; }
	/**
	 * Returns the internal Vector itself.
	 */
	public Vector getPartialSplinePointsY() { return partialY; }

}
