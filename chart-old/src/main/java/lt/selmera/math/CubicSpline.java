/*
 * Builds a natural cubic spline through the given points and evaluates it at any x. The
 * constructor keeps the caller's xs and ys arrays by reference and solves for the second
 * derivative at each point. interpolateAt then finds the interval around x by bisection and blends
 * the end values with those derivatives.
 */
package lt.selmera.math;

/**
 * Interpolates data points enclosed as input parameter with cubic spline
 * algorithm.
 */

public class CubicSpline {

  double[] xs, ys, secondDerivatives;

  public CubicSpline(double xs[], double ys[], int length) {
    this.xs = xs;
    this.ys = ys;
    secondDerivatives = new double[length];
    double sig, p;

    if (length < 2) {
      throw new IllegalArgumentException("Invalid spline data");
    }
    else {
      double[] u = new double[length];
      // Zero second derivatives at both ends give the natural boundary condition.
      secondDerivatives[0] = u[0] = 0;
      secondDerivatives[length - 1] = u[length - 1] = 0;

      for (int i = 1; i <= length - 2; i++) {
        if (xs[i] == xs[i - 1] || xs[i + 1] == xs[i]) {
          throw new IllegalArgumentException("Invalid spline data"); //special case for messed up data entry
        }
        else {
          sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
          p = sig * secondDerivatives[i - 1] + 2;
          // Until the back substitution below, this slot holds the forward-elimination factor, not
          // the final derivative.
          secondDerivatives[i] = (sig - 1) / p;
          u[i] = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1])
              / (xs[i] - xs[i - 1]);
          u[i] = (6 * u[i] / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
      }

      // Back substitution starts at length - 2 because the last derivative is fixed at zero.
      for (int k = length - 2; k >= 0; k--) {
        secondDerivatives[k] = secondDerivatives[k] * secondDerivatives[k + 1] + u[k];
      }
    }
  }

  /**
   * Interpolates y value at specified x point
   * @param xval x value
   * @return interpolated y value
   */
  public double interpolateAt(double xval) {

    int length = secondDerivatives.length;
    double[] xs = this.xs;
    double[] ys = this.ys;
    double[] secondDerivatives = this.secondDerivatives;
    int upper, lower, mid;

    lower = 0;
    upper = length - 1;
    // Bisection needs ascending xs; for example, xs {0, 1, 2} with xval 1.5 ends with lower 1 and
    // upper 2.
    while (upper - lower > 1) {
      mid = (upper + lower) / 2;
      if (xs[mid] > xval) {
        upper = mid;
      }
      else {
        lower = mid;
      }
    }

    double diff = xs[upper] - xs[lower];
    if (diff == 0) {
      throw new IllegalArgumentException("Invalid spline data");
    }

    // a and b sum to 1, so at xval equal to xs[lower] the result is exactly ys[lower].
    double a = (xs[upper] - xval) / diff;
    double b = (xval - xs[lower]) / diff;
    double y = a * ys[lower] + b * ys[upper]
        + ((a * a * a - a) * secondDerivatives[lower] + (b * b * b - b)
            * secondDerivatives[upper])
        * (diff * diff) / 6.0;

    return y;
  }

}
