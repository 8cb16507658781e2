/*
 * Draws a 3D line series as a smoothed curve. Each top and baseline polygon built from the model
 * is replaced by points sampled from two cubic splines before it is projected and drawn: one
 * spline gives y against x and the other gives z against x. When the line has a width, the curve
 * is first moved by minus half that width along z. Extra front, top and end-cap polygons are then
 * built from the curve offset by the full width. Null points are never shown, and the spline input
 * arrays are kept between calls and reused while the point count stays the same.
 */
package lt.selmera.chart.chart3D.series;

import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.math.CubicSpline;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;

public class Spline3DStrategy extends Line3DStrategy {

    private static final long serialVersionUID = -2415779791076407895L;
    /**
     * Scratch copies of a polygon's coordinates that are handed to the splines; they are
     * reallocated only when the polygon size changes.
     */
    private double[] tempXArray;
    private double[] tempYArray;
    private double[] tempZArray;
    /**
     * Passed as the step argument to both CubicSpline.setData calls; the default is 10.
     */
    protected int step = 10;

    @Override
    protected void drawLine(AbstractGraphics ag, Line3DSeries series, HotSpotMap hsm) {
        // An empty model draws nothing, so no polygons are built from zero points.
        if (model.getPointCount() == 0) {
            return;
        }
        ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();

        boolean showNullValuesTemp = showNullPoints();

        initDrawing();

        // The null-point flag passed here is always false for this class, and the call returns how
        // many parallel slots of polygon and bottomPolygon were filled.
        int currentPolygonsCount = buildSeriesPolygons(polygon, firstX, lastX, bottomPolygon, showNullValuesTemp);

        // Empty slots are skipped, and each drawn slot pairs its smoothed top with the smoothed
        // bottom at the same index.
        for (int i = 0; i < currentPolygonsCount; i++) {
            if (polygon[i].isEmpty()) {
                continue;
            }
            drawAndFill(ag, calculateSpline(polygon[i]), calculateSpline(bottomPolygon[i]), showNullValuesTemp, series, chartObjectsMap, hsm, i);
        }
    }

    /**
     * Both branches build new polygons, so the caller's polygon is never changed. For example,
     * with lineWidth 4 every z value is first reduced by 2.
     */
    protected Polygon3D calculateSpline(Polygon3D polygon) {
        if (lineWidth != 0) {
            Polygon3D tempPolygon = new Polygon3D();
            int polygonSize = polygon.size();
            double[] xpoints = polygon.getXpoints();
            double[] ypoints = polygon.getYpoints();
            double[] zpoints = polygon.getZpoints();
            for (int z = 0; z < polygonSize; z++) {
                tempPolygon.addPoint(xpoints[z], ypoints[z], zpoints[z] - lineWidth / 2.0);
            }
            polygon = tempPolygon;
        }

        int len = polygon.size();
        // Polygons of two or fewer points are returned as they are, apart from any width shift,
        // because no spline is fitted to them.
        if (len > 2) {
            double[] xpoints = polygon.getXpoints();
            double[] ypoints = polygon.getYpoints();
            double[] zpoints = polygon.getZpoints();
            int polygonsOriginalSize = polygon.size();
            // The arrays are reused across calls while the size matches, which avoids allocating
            // new arrays on each redraw.
            if (tempXArray == null || tempXArray.length != polygonsOriginalSize) {
                tempXArray = new double[polygonsOriginalSize];
                tempYArray = new double[polygonsOriginalSize];
                tempZArray = new double[polygonsOriginalSize];
            }
            for (int b = 0; b < polygonsOriginalSize; b++) {
                tempXArray[b] = xpoints[b];
                tempYArray[b] = ypoints[b];
                tempZArray[b] = zpoints[b];
            }
            Point3D[] pointsArray = calculateSplinePoints(tempXArray, tempYArray, tempZArray, len);
            Polygon3D p = new Polygon3D();
            for (int b = 0; b < pointsArray.length; b++) {
                p.addPoint(pointsArray[b]);
            }
            polygon = p;
        }
        return polygon;
    }

    /**
     * Builds the strip between the curve and its base and, for a non-zero width, the extra faces.
     * It then projects them all and hands them to drawLinePolygons.
     */
    protected void drawAndFill(AbstractGraphics ag, Polygon3D polygon, Polygon3D bottomPolygon, boolean showNullValuesTemp
            , Line3DSeries series, ChartObjectsMap chartObjectsMap, HotSpotMap hsm, int polygonIndexForBottom) {

        Polygon3D projectedPolygon = new Polygon3D();
        Polygon3D projectedBottomPolygon = new Polygon3D();
        Polygon3D frontPolygon = new Polygon3D();
        Polygon3D topPolygon = new Polygon3D();
        Polygon3D p3 = new Polygon3D();
        List<Point3D> tmpBottomPoints = bottomPolygon.get3DPoints();
        List<Point3D> tmPoints = polygon.get3DPoints();
        // p3 interleaves bottom and top points (bottom0, top0, bottom1, top1, and so on) up to the
        // shorter of the two lists.
        int howMuch = Math.min(tmpBottomPoints.size(), tmPoints.size());
        for (int i = 0; i < howMuch; i++) {
            p3.addPoint(tmpBottomPoints.get(i));
            p3.addPoint(tmPoints.get(i));
        }
        // Width faces are built only for a non-zero lineWidth; otherwise the four extra polygons
        // reach drawLinePolygons empty.
        if (lineWidth != 0) {
            int tmpSize = polygon.size();
            double[] xp = polygon.getXpoints();
            double[] yp = polygon.getYpoints();
            double[] zp = polygon.getZpoints();
            // Walks from the last point to the first, pairing each point offset by lineWidth along
            // z with the same unshifted point.
            for (int i = tmpSize - 1; i >= 0; i--) {
                frontPolygon.addPoint(xp[i], yp[i], zp[i] + lineWidth);
                frontPolygon.addPoint(tmPoints.get(i));
            }
            frontPolygon = projectPolygon(frontPolygon);

            // Top, offset strip and end-cap polygons are built only when the style has a
            // background colour.
            if (style.getBackground() != null) {
                for (int i = 0; i < tmpSize; i++) {
                    topPolygon.addPoint(xp[i], yp[i], zp[i] + lineWidth);
                }
                topPolygon = projectPolygon(topPolygon);

                int tmpSize1 = p3.size();
                double[] xp1 = p3.getXpoints();
                double[] yp1 = p3.getYpoints();
                double[] zp1 = p3.getZpoints();
                for (int i = 0; i < tmpSize1; i++) {
                    projectedPolygon.addPoint(xp1[i], yp1[i], zp1[i] + lineWidth);
                }
                projectedPolygon = projectPolygon(projectedPolygon);

                // With more than one point, the bottom cap is bracketed by the first and last top
                // pairs, so it closes at both ends.
                if (tmpSize > 1) {
                    projectedBottomPolygon.addPoint(xp[0], yp[0], zp[0] + lineWidth);
                    projectedBottomPolygon.addPoint(tmPoints.get(0));
                }

                int tmpSize2 = bottomPolygon.size();
                double[] xp2 = bottomPolygon.getXpoints();
                double[] yp2 = bottomPolygon.getYpoints();
                double[] zp2 = bottomPolygon.getZpoints();
                for (int i = 0; i < tmpSize2; i++) {
                    projectedBottomPolygon.addPoint(xp2[i], yp2[i], zp2[i] + lineWidth);
                    projectedBottomPolygon.addPoint(tmpBottomPoints.get(i));
                }
                if (tmpSize > 1) {
                    projectedBottomPolygon.addPoint(xp[polygon.size() - 1], yp[polygon.size() - 1], zp[polygon.size() - 1] + lineWidth);
                    projectedBottomPolygon.addPoint(tmPoints.get(polygon.size() - 1));
                }
                projectedBottomPolygon = projectPolygon(projectedBottomPolygon);
            }
        }
        // p3 is projected only here because the offset strip above was built from its unprojected
        // coordinates.
        p3 = projectPolygon(p3);
        drawLinePolygons(ag, series, projectPolygon(polygon), p3, projectedPolygon, projectedBottomPolygon, frontPolygon, topPolygon, hsm, chartObjectsMap, showNullValuesTemp);
    }

    /**
     * Fits y(x) and z(x) over the same x values and combines the sample sets, taking x and y from
     * the first spline and z from the second spline's y. The output length is the shorter of the
     * two sample arrays.
     */
    protected Point3D[] calculateSplinePoints(double[] xarray, double[] yarray, double[] zarray, int len) {
        CubicSpline spline1 = new CubicSpline();
        CubicSpline spline2 = new CubicSpline();

        spline1.setData(xarray, yarray, len, step);
        spline2.setData(xarray, zarray, len, step);

        Point2D[] linesForPoints1 = spline1.getLines();
        Point2D[] linesForPoints2 = spline2.getLines();

        Point3D[] output = new Point3D[Math.min(linesForPoints1.length, linesForPoints2.length)];
        for (int z = 0; z < output.length; z++) {
            output[z] = new Point3D(linesForPoints1[z].x, linesForPoints1[z].y, linesForPoints2[z].y);
        }
        return output;
    }

    /**
     * Always false, so a spline line ignores any null-point setting.
     */
    @Override
    protected boolean showNullPoints() {
        return false;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

}
