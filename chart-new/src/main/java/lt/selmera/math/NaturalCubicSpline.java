/*
 * Builds a smooth curve through a sequence of points by fitting natural cubic splines to the x and
 * y coordinates separately over one shared parameter, then sampling each segment o times. getLines
 * returns null until setData has run with at least two points.
 */
package lt.selmera.math;

import lt.selmera.math.geom.Point2D;

public class NaturalCubicSpline {
	
	private Point2D[] xy;
	
	/**
	 * Solves the tridiagonal system for the derivatives D at the n + 1 knots with zero second
	 * derivative at both ends; each segment's Cubic is then taken as a + b*u + c*u^2 + d*u^3 for u
	 * from 0 to 1.
	 */
	Cubic[] calcNaturalCubic(int n, double[] x) {
		double[] gamma = new double[n + 1];
		double[] delta = new double[n + 1];
		double[] D = new double[n + 1];
		int i;
		gamma[0] = 1.0f / 2.0f;
		for (i = 1; i < n; i++) {
			gamma[i] = 1 / (4 - gamma[i - 1]);
		}
		gamma[n] = 1 / (2 - gamma[n - 1]);
		delta[0] = 3 * (x[1] - x[0]) * gamma[0];
		for (i = 1; i < n; i++) {
			delta[i] = (3 * (x[i + 1] - x[i - 1]) - delta[i - 1]) * gamma[i];
		}
		delta[n] = (3 * (x[n] - x[n - 1]) - delta[n - 1]) * gamma[n];
		D[n] = delta[n];
		for (i = n - 1; i >= 0; i--) {
			D[i] = delta[i] - gamma[i] * D[i + 1];
		}
		Cubic[] cubics = new Cubic[n];
		for (i = 0; i < n; i++) {
			cubics[i] = new Cubic(x[i], D[i],
				3 * (x[i + 1] - x[i]) - 2 * D[i]
				- D[i + 1],
				2 * (x[i] - x[i + 1]) + D[i] + D[i + 1]);
		}
		return cubics;
	}

	public void setData(double[] x, double[] y, int lines, int o) {
		int i, j;
		// With fewer than two points the previous result is left unchanged.
		if (lines < 2) {
			return;
		}
		Cubic[] solX = calcNaturalCubic(lines - 1, x);
		Cubic[] solY = calcNaturalCubic(lines - 1, y);
		// One start point plus o samples per segment: 3 points with o = 4 give 2 * 4 + 1 = 9
		// points.
		xy = new Point2D[(lines - 1) * o + 1];
		int k = 0;
		xy[k ++] =  new Point2D(solX[0].eval(0), solY[0].eval(0));
		
		for (i = 0; i < solX.length; i++) {
			for (j = 1; j <= o; j++) {
				double u = (double)j / (double)o;
				xy[k ++] = new Point2D(solX[i].eval(u), solY[i].eval(u));
			}
		}
	}

	public Point2D[] getLines() {
		return xy;
	}

}
