package lt.selmera.math;

import java.util.Vector;

import lt.selmera.chart.chart2D.Point2D;

/**
 * Parametric spline: x and y each get their own cubic in u per segment, so the curve may turn back
 * in x.
 */
public class CubicSplineReal implements AbstractSpline {
	private Cubic[] xCubics, yCubics;
	private int pointCount;
	private Point2D lines[];

	private double[] xs, ys;

	// number of sample steps per spline segment
	private int samplesPerSegment = 20;

	public CubicSplineReal(double[] xs, double[] ys, int pointCount,
												 int samplesPerSegment) throws IllegalArgumentException {
		this.samplesPerSegment = samplesPerSegment;
		if (pointCount < 2)
            throw new IllegalArgumentException("Invalid spline data");
		// Check array lengths
		if ((xs.length < pointCount) || (ys.length < pointCount)) {
			throw new IllegalArgumentException("Invalid array length. Array is shorter than expected length.");
		}

		this.pointCount = pointCount;
		this.xs = xs;
		this.ys = ys;
		xCubics = computeCubics(pointCount-1, xs);
		yCubics = computeCubics(pointCount-1, ys);
		// Each segment gives samplesPerSegment + 1 points, so inner knots appear twice; 3 points
		// with 12 samples give 26 points.
		lines = new Point2D[(pointCount-1)*(samplesPerSegment+1)];
		int pos=0;
		for (int i=0; i<pointCount-1; i++) {
			for (double u=0; u<=samplesPerSegment; u+=1) {
				// uu runs from 0 to 1 inclusive.
				double uu = u/samplesPerSegment;
				lines[pos] = new Point2D();
				lines[pos].x = xCubics[i].evaluate(uu);
				lines[pos].y = yCubics[i].evaluate(uu);
				pos++;
			}
		}
  }

	public CubicSplineReal(double[] xs, double[] ys, int pointCount) throws IllegalArgumentException {
		this(xs, ys, pointCount, 12);
	}


	public Point2D[] getLines() { return lines; }

	public double[] interpolateYAt(final double xValue) {

		Vector correspondingYs = new Vector();

		// Every polyline piece spanning xValue, rising or falling, adds a y. The result may be
		// empty or hold several values, including repeats at shared points.
		for (int i = 0; i < lines.length - 1; i++) {

			boolean between1 = false;
			if (lines[i].x <= xValue) {
				between1 = true;
			}

			boolean between2 = false;
			if (lines[i+1].x >= xValue) {
				between2 = true;
			}
			if (between1 && between2 ||
				lines[i].x >= xValue && lines[i+1].x <= xValue &&
				lines[i].x > lines[i+1].x) {

				// Interpolate for x on the line segment to find y
				if (lines[i+1].x == lines[i].x) {
					correspondingYs.add(new Double(lines[i].y));
					continue;
				}

				// First, build equation:
				double m = (lines[i+1].y - lines[i].y) /  // (y2-y1)
					(lines[i+1].x - lines[i].x); // (x2-x1)

				double b = lines[i].y - m * lines[i].x;

				// y = mx + b
				double y = m * xValue + b;
				correspondingYs.add(new Double(y));
			}
		}
		// Convert data
		int size = correspondingYs.size();
		double[] yData = new double[size];
		for (int i = 0; i < yData.length; i++) {
			yData[i] = ((Double)correspondingYs.get(i)).doubleValue();
		}
		return yData;
	}


	///////////////////////
	//begin private utilities
	///////////////////////

	// Solves for the coefficients of the cubic spline
	private Cubic[] computeCubics(int n, double[] values) throws IllegalArgumentException {
		// Solves for the knot derivatives D with a forward sweep (gamma, delta) and back
		// substitution. The 2 1 end rows give natural end conditions.
		double[] gamma = new double[n+1];
		double[] delta = new double[n+1];
		double[] D= new double[n+1];

		int i;
		//We solve the equation [2 1 ] [D[0]]   [3(v[1] - v[0])    ]
		//                      [1 4 1] [D[1]]=  [3(v[2] - v[0])    ]
		//                         ........      [.........]
		//                      [1 4 1] [D[n-1]] [3(v[n] - v[n-2])  ]
		//                      [1 2  ] [D[n]]   [3(v[n] - v[n-1])  ]
		//
		// by using row operations to convert the matrix to upper triangular
		// and then back sustitution.  The D[i] are the derivatives at the knots.

		gamma[0] = 1.0f/2.0f;
		for ( i = 1; i < n; i++) {

	    gamma[i] = 1.f/(4.f - gamma[i-1]);
   	}

		gamma[n] = 1.f/(2.f - gamma[n-1]);

		delta[0] = 3.f*(values[1]-values[0]) * gamma[0];
		for ( i = 1; i < n; i++) {

    	delta[i] = (3.f*(values[i+1]-values[i-1]) - delta[i-1]) * gamma[i];
		}

		delta[n] = (3.f*(values[n]-values[n-1]) - delta[n-1]) * gamma[n];

	   D[n] = delta[n];
		for (i = n-1; i >= 0; i--) {
    	D[i] = delta[i] -gamma[i]*D[i+1];
		}

		/* now compute the coefficients of the cubics */
		Cubic[] cubics = new Cubic[n];
		for (i = 0; i < n; i++) {

			// Hermite coefficients built from the values and derivatives at both ends; at u = 1
			// the sum reduces to values[i+1].
			cubics[i]= new Cubic(values[i], D[i], 3*(values[i+1] - values[i])-2*D[i]-D[i+1],
				2*(values[i]-values[i+1]) + D[i]+D[i+1]);
		}

		return cubics;
	}

	//cubic polynomial curve
	class Cubic {

		double offset, linearCoeff, quadraticCoeff, cubicCoeff;

		public Cubic(double offset, double linearCoeff, double quadraticCoeff, double cubicCoeff) {

			this.offset = offset;
			this.linearCoeff = linearCoeff;
			this.quadraticCoeff = quadraticCoeff;
			this.cubicCoeff = cubicCoeff;
    }

		//evaluate cubic
		public double evaluate(double u) {

			// Horner evaluation of offset + linear*u + quadratic*u^2 + cubic*u^3.
			return (((((cubicCoeff*u) + quadraticCoeff)*u) + linearCoeff)*u + offset);
  	}
	}
  //end private utilities
}
