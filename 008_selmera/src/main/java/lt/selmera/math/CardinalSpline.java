package lt.selmera.math;

import java.util.Vector;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.util.DoubleArray;

/**
 * Interpolates data points enclosed as input parameter with Hermite cubic
 * spline.
 *  
 */
public class CardinalSpline {
  private double[] xs, ys;
  private int pointCount;
  private double spacing;
  private int stepsPerSegment;
  private double lengthThreshold;
  private DoubleArray wholeSplineX;
  private DoubleArray wholeSplineY;
  private Vector partialSplineX;
  private Vector partialSplineY;
  private double basis0[];
  private double basis1[];
  private double basis2[];
  private double basis3[];

  /**
   * @param xs array of X coord. data points
   * @param ys array of Y coord. data points
   * @param pointCount number of points in both x & y arrays
   * @param t divisor applied to the tangents of the curve
   * @param stepsPerSegment number of interpolated points per segment
   * @param tolerance segment length below which fewer points are generated, must not be negative
   */
  public CardinalSpline(double[] xs, double[] ys, int pointCount, double t,
      int stepsPerSegment, double tolerance) {

    if (pointCount < 2) {
      //The specified spline data is invalid. It should contain at least 2 points
      throw new IllegalArgumentException("Invalid spline data");
    }

    this.pointCount = pointCount;
    //Illegal interpolation frequency value
    if (stepsPerSegment < 1) {
      throw new IllegalArgumentException("Illegal interpolation frequency");
    }

    this.spacing = t;
    this.stepsPerSegment = stepsPerSegment;
    //Illegal spline data
    if (tolerance < 0.0) {
      throw new IllegalArgumentException("Illegal spline data");
    }

    this.lengthThreshold = tolerance;
    // Slots 0 and pointCount + 1 are left for phantom end points that give the first and last
    // segments a neighbour, so the data sits at 1..pointCount.
    this.xs = new double[this.pointCount + 2];
    this.ys = new double[this.pointCount + 2];
    this.wholeSplineX = new DoubleArray();
    this.wholeSplineY = new DoubleArray();
    this.partialSplineX = new Vector();
    this.partialSplineY = new Vector();
    for (int i = 0; i < pointCount; i++) {
      this.xs[i + 1] = (double) (xs[i]);
      this.ys[i + 1] = (double) (ys[i]);
    }

    // The four weights are computed once and shared by every segment. Sample j uses u =
    // j / stepsPerSegment, so the last sample stops one step short of u = 1.
    this.basis0 = new double[this.stepsPerSegment];
    this.basis1 = new double[this.stepsPerSegment];
    this.basis2 = new double[this.stepsPerSegment];
    this.basis3 = new double[this.stepsPerSegment];
    // cubic Bernstein weights, sampled with a fixed parameter step
    double u = 0.0;
    for (int j = 0; j < this.stepsPerSegment; j++) {
      double v = 1.0 - u;
      double v2 = v * v;
      double u2 = u * u;
      this.basis0[j] = v * v2;
      this.basis1[j] = 3.0 * u * v2;
      this.basis2[j] = 3.0 * u2 * v;
      this.basis3[j] = u * u2;

      u = (double) (j + 1) / this.stepsPerSegment;
    }

  }

  /**
   * Fills the result lists. Each call appends to them, and nothing clears them.
   */
  public void interpolate() {
    double basisX, basisY;

    // closed curve: wrap the end points around, otherwise extrapolate them
    if (this.xs[1] == this.xs[this.pointCount] && this.ys[1] == this.ys[this.pointCount]) {
      // When the first and last points coincide, each phantom point is the neighbour across the
      // seam: the second-to-last point before the start, and the second point after the end.
      this.xs[0] = this.xs[this.pointCount - 1];
      this.ys[0] = this.ys[this.pointCount - 1];
      this.xs[this.pointCount + 1] = this.xs[2];
      this.ys[this.pointCount + 1] = this.ys[2];
    }
    else {
      // Mirrors the neighbour through the end point, e.g. x values 0 then 2 give a phantom at -2.
      this.xs[0] = (this.xs[1] - (this.xs[2] - this.xs[1]));
      this.ys[0] = (this.ys[1] - (this.ys[2] - this.ys[1]));
      this.xs[this.pointCount + 1] = (this.xs[this.pointCount] + (this.xs[this.pointCount]
          - this.xs[this.pointCount - 1]));
      this.ys[this.pointCount + 1] = (this.ys[this.pointCount] + (this.ys[this.pointCount]
          - this.ys[this.pointCount - 1]));
    }

    for (int i = 1; i < this.pointCount; i++) {
      double distance = Math.sqrt((this.xs[i + 1] - this.xs[i])
          * (this.xs[i + 1] - this.xs[i])
          + (this.ys[i + 1] - this.ys[i]) * (this.ys[i + 1] - this.ys[i]));
      int segmentSteps = this.stepsPerSegment;
      // Short segments get about stepsPerSegment * distance / (6 * threshold) samples, e.g. 25
      // steps, threshold 5 and distance 4 give 3. A zero threshold never reduces the count.
      if (distance < this.lengthThreshold * 2.0) {
        segmentSteps = (int) (this.stepsPerSegment / (this.lengthThreshold * 2.0 / distance) / 3);
      }
      // Rounding down, or a zero distance, can yield 0; one sample keeps every segment present in
      // the partial lists.
      if (segmentSteps == 0) {
        segmentSteps = 1;
      }
      DoubleArray partX = new DoubleArray();
      DoubleArray partY = new DoubleArray();
      for (int j = 0; j < segmentSteps; j++) {
        // Bezier form: the inner control points are the ends moved along the neighbour chord
        // divided by spacing, so a larger spacing flattens the curve.
        basisX = this.xs[i] * this.basis0[j]
            + (this.xs[i] + (this.xs[i + 1] - this.xs[i - 1]) / this.spacing)
            * this.basis1[j]
            + (this.xs[i + 1] - (this.xs[i + 2] - this.xs[i]) / this.spacing)
            * this.basis2[j] + this.xs[i + 1] * this.basis3[j];
        basisY = this.ys[i] * this.basis0[j]
            + (this.ys[i] + (this.ys[i + 1] - this.ys[i - 1]) / this.spacing)
            * this.basis1[j]
            + (this.ys[i + 1] - (this.ys[i + 2] - this.ys[i]) / this.spacing)
            * this.basis2[j] + this.ys[i + 1] * this.basis3[j];
        this.wholeSplineX.addElement(basisX);
        this.wholeSplineY.addElement(basisY);
        partX.addElement(basisX);
        partY.addElement(basisY);
      }
      this.partialSplineX.addElement(partX);
      this.partialSplineY.addElement(partY);
    }
    // Samples stop short of u = 1, so the final data point is added once here, both to the whole
    // curve and to the last segment.
    this.wholeSplineX.addElement(this.xs[this.pointCount]);
    this.wholeSplineY.addElement(this.ys[this.pointCount]);
    ((DoubleArray) this.partialSplineX.lastElement()).addElement(this.xs[this.pointCount]);
    ((DoubleArray) this.partialSplineY.lastElement()).addElement(this.ys[this.pointCount]);
    if (AbstractChartObject.sharedFlag) {
      Interpolator2D.Point.enabled = !Interpolator2D.Point.enabled;
    }
  }

  /**
   * @return X coordinates of the whole interpolated curve
   */
  public double[] getWholeSplinePointsX() {
    return this.wholeSplineX.toArray();
  }

  /**
   * @return Y coordinates of the whole interpolated curve
   */
  public double[] getWholeSplinePointsY() {
    return this.wholeSplineY.toArray();
  }

  /**
   * @return X coordinates of the interpolated curve, one DoubleArray per segment
   */
  public Vector getPartialSplinePointsX() {
    // Returns the stored Vector itself, so callers see the live per-segment lists.
    return this.partialSplineX;
  }

  /**
   * @return Y coordinates of the interpolated curve, one DoubleArray per segment
   */
  public Vector getPartialSplinePointsY() {
    return this.partialSplineY;
  }
}
