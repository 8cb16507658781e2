/*
 * Draws a data series as a 3D ribbon that follows a smooth cubic spline through the points instead
 * of straight segments. Each x/y pair goes through the axis mappers and is fitted with a spline.
 * The spline is then sampled evenly and each sample is mapped onto the left and right planes and
 * transformed by the projector. Consecutive sample pairs become ribbon rectangles, and the
 * right-side points can also form a wall polygon. Both are appended to the inherited shape lists.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Point3DArray;
import lt.selmera.chart.chart3D.engine.Polygon3D;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.SurfaceColor;
import lt.selmera.math.CubicSpline;
import lt.selmera.util.ObjectArray;

public class SplineRibbonSeries extends RibbonSeries {

  protected int splineResolution;

  public SplineRibbonSeries(ChartDataModel2D data, PlaneMapper leftMapper, PlaneMapper rightMapper, AxisMapper xMapper, AxisMapper yMapper) {

    super(data, leftMapper, rightMapper, xMapper, yMapper);

    style.setTag("ribbon3D");
    // Zero or a negative value keeps the default of ten samples per data point.
    splineResolution = 0;

  }

  public void setSplineResolution(int resolution) {
    splineResolution = resolution;
  }

  protected void createRibbon(Projector3D projector, Color lineColor, SurfaceColor wallPolygonColor, SurfaceColor ribbonRectangleColor, ObjectArray xValues, ObjectArray yValues) {

    int i;
    CubicSpline cubicSpline;
    double[] splineY;
    Point3D pLeftPrev = null;
    Point3D pRightPrev = null;
    int n = xValues.size();

    Point3DArray wallPoints = new Point3DArray();

    double[] x = new double[n];
    double[] y = new double[n];

    // spline interpolation
    for (i = 0; i < n; i++) {
      x[i] = xMapper.map(xValues.elementAt(i));
      y[i] = yMapper.map(yValues.elementAt(i));
    }

    try {
      // If the spline rejects the input, nothing is added for this series.
      cubicSpline = new CubicSpline(x, y, n);
    } catch (IllegalArgumentException ex) {
      return;
    }

    // For example, n = 5 gives 50 samples by default, or 20 with a resolution of 4.
    int splineSamples = n * 10;
    if (splineResolution > 0) {
      splineSamples = n * splineResolution;
    }

    // skip ribbonRectangle edges, present vertex set will be used
    for (i = -1; i <= splineSamples; i++) {
      double xVal;
      double yVal;
      if (i == -1) {
        xVal = x[0];
        yVal = 0.0;
      } else if (i == splineSamples) {
        xVal = x[n - 1];
        yVal = 0.0;
      } else {
        // The x range is divided by splineSamples - 1 so that i = 0 lands on x[0] and the last
        // curve sample lands exactly on x[n-1].
        xVal = (double) i / (splineSamples - 1) * (x[n - 1] - x[0]) + x[0];

        splineY = cubicSpline.interpolateYAt(xVal);
        yVal = splineY[0];
      }

      Point3D pLeft = (Point3D) leftMapper.map(xVal, yVal);
      projector.transform(pLeft);
      Point3D pRight = (Point3D) rightMapper.map(xVal, yVal);
      projector.transform(pRight);
      // it's ok if wallPolygonColor == null,
      // cause wallPoints are used only by the wallPolygon
      wallPoints.addPoint(pRight);
      // With a wall, the rectangles include the vertical end pieces to the base points. Without
      // one, only curve-to-curve pieces from i = 1 to splineSamples - 1 are kept, so a previous
      // point always exists.
      if (wallPolygonColor != null && xVal >= x[0] && i >= 0 || wallPolygonColor == null && xVal > x[0] && i > 0 && i < splineSamples) {
        Rectangle3D ribbonRectangle = new Rectangle3D(pRight, pLeft, pLeftPrev, pRightPrev, ribbonRectangleColor, lineColor);
        ribbonRectangles.addElement(ribbonRectangle);
      }
      pLeftPrev = pLeft;
      pRightPrev = pRight;

    }

    if (wallPolygonColor != null) {

      Polygon3D wallPolygon = new Polygon3D(wallPoints.toArray(), wallPolygonColor, lineColor);
      wallPolygons.addElement(wallPolygon);

    }

  }

}
