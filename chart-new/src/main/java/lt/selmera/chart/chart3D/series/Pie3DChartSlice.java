/*
 * Builds and paints one slice of a 3D pie or ring chart. draw refreshes the inherited angles, then
 * calculatePolygons samples the slice arc every step degrees in the x-z plane, at the bottom
 * centre's y and again height above it. Each point is projected and collected into top and bottom
 * faces, a side wall and edge lines, which are filled and then outlined. setCenterPoint keeps the
 * top centre tied to the bottom one, and setExplodeRadius shifts both along the slice bisector
 * while remembering the unexploded centre. After drawing, the top outline is also kept as a 2D
 * polygon for getOutlines.
 */
package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.chart2D.series.PieChartSlice;
import lt.selmera.chart.chart2D.series.PieSliceLabelEntry;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;

public class Pie3DChartSlice extends PieChartSlice implements Serializable {

    private static final long serialVersionUID = -7408193516411069937L;

    /**
     * Vertical thickness of the slice: top points sit this far above the bottom ones in y.
     */
    private double height = 0.1;

    /**
     * Angular sampling interval in degrees for the arc; a smaller value gives more points per
     * slice.
     */
    private double step = 2;

    private Point3D centerSliceBottom = new Point3D(0.5d, 0.5d, 0.5d);
    /**
     * Holds the unexploded bottom centre while the slice is exploded, so later explode calls start
     * from it and a zero radius restores it.
     */
    private Point3D centreSliceConstant = new Point3D(0.5d, 0.5d, 0.5d);
    /**
     * The centre that setExplodeRadius last moved to. Any other centre, as set by setCenterPoint,
     * is an unexploded one.
     */
    private Point3D explodedCentre;
    /**
     * Derived from the bottom centre; setCenterPoint and setHeight recompute it.
     */
    private Point3D centreSliceTop = new Point3D(centerSliceBottom.x, centerSliceBottom.y + height,
	    centerSliceBottom.z);

    /**
     * Projected polygons that every calculatePolygons call rebuilds; the fills zigzag between arc
     * points and the centre or inner arc, and the outlines trace the face edges.
     */
    private Polygon3D topFill = new Polygon3D();
    private Polygon3D topOutline = new Polygon3D();
    private Polygon3D bottomFill = new Polygon3D();
    private Polygon3D bottomOutline = new Polygon3D();
    private Polygon3D wallFill = new Polygon3D();
    /**
     * Vertical edge lines: line2 and line3 join bottom and top at the outer start and end angles,
     * line1 does so at the centre or inner start, and line4 at the inner end for ring slices only,
     * being null otherwise.
     */
    private Line3D line1 = new Line3D();
    private Line3D line2 = new Line3D();
    private Line3D line3 = new Line3D();
    private Line3D line4;

    /**
     * Projected inner-arc points at the bottom and top of a ring slice, replaced by new empty
     * polygons on each calculatePolygons call.
     */
    private Polygon3D innerPointListB;
    private Polygon3D innerPointListT;

    /**
     * Tagged onto every drawn primitive; it stays -1 until setSelectionID is called.
     */
    private int selectionId = -1;

    /**
     * The same list is cleared and refilled by each draw, so a reference obtained from getOutlines
     * sees the latest top outline.
     */
    private ArrayList<Primitive> outlinePolygons = new ArrayList<>();

    private Chart3D chart;

    public Pie3DChartSlice(Chart3D chart) {
	this.chart = chart;
    }

    /**
     * The explode radius is clamped to [0, 0.4]. A centre this method exploded first returns to
     * centreSliceConstant; any other centre is copied into it. A non-zero value then moves the
     * centre outward along the slice bisector.
     */
    public void setExplodeRadius(double explodeRadius) {
	if (explodeRadius < 0d) {
	    this.explodeRadius = 0d;
	} else if (explodeRadius > 0.4d) {
	    this.explodeRadius = 0.4d;
	} else {
	    this.explodeRadius = explodeRadius;
	}
	if (this.explodeRadius != 0d) {
	    // Identity test: the centre counts as exploded only while it is the very object this
	    // method last produced. Restoring first keeps explosions from stacking. With centre (0.5,
	    // 0.5, 0.5) and a bisector of 0 degrees, 0.1 gives (0.6, 0.5, 0.5), and a later 0.2 gives
	    // (0.7, 0.5, 0.5), not (0.8, 0.5, 0.5).
	    if (centerSliceBottom != explodedCentre) {
		centreSliceConstant.x = centerSliceBottom.x;
		centreSliceConstant.y = centerSliceBottom.y;
		centreSliceConstant.z = centerSliceBottom.z;
	    } else {
		// Steps back to a copy of the saved centre so calculateHalfSlicePoint measures from the
		// unexploded position.
		setCenterPoint(new Point3D(centreSliceConstant.x, centreSliceConstant.y, centreSliceConstant.z));
	    }
	    explodedCentre = calculateHalfSlicePoint(this.explodeRadius);
	    setCenterPoint(explodedCentre);
	} else if (centerSliceBottom == explodedCentre) {
	    // A zero radius puts back the saved centre only when the slice is currently exploded; an
	    // unexploded centre is left as is.
	    setCenterPoint(centreSliceConstant);
	}
    }

    public double getHeight() {
	return height;
    }

    public void setHeight(double height) {
	this.height = height;
	// Re-applying the current bottom centre recomputes the top centre with the new height.
	setCenterPoint(this.centerSliceBottom);
    }

    public void setCenterPoint(Point3D centerSliceBottom) {
	this.centerSliceBottom = centerSliceBottom;
	// The top centre is updated in place, keeping it height above the given bottom in y, with
	// equal x and z.
	centreSliceTop.setX(this.centerSliceBottom.getX());
	centreSliceTop.setY(this.centerSliceBottom.getY() + height);
	centreSliceTop.setZ(this.centerSliceBottom.getZ());
    }

    public Point3D getCenterPoint() {
	// Returns a copy, so callers cannot move the slice by editing the result.
	return new Point3D(centerSliceBottom.x, centerSliceBottom.y, centerSliceBottom.z);
    }

    public Point3D calculateHalfSlicePoint(double explodeRadius) {
	// Angles are refreshed first because the bisector is startAngle + sliceHalfAngle, in degrees
	// in the x-z plane, with y kept. Example: centre (0.5, 0.5, 0.5), start 80, half 10 and radius
	// 0.1 give about (0.5, 0.5, 0.6).
	calculateAngles();
	double ex = centerSliceBottom.getX()
		+ (explodeRadius * StrictMath.cos(Math.toRadians(startAngle + sliceHalfAngle)));
	double ez = centerSliceBottom.getZ()
		+ (explodeRadius * StrictMath.sin(Math.toRadians(startAngle + sliceHalfAngle)));
	double ey = centerSliceBottom.y;
	return new Point3D(ex, ey, ez);
    }

    private void calcPloygonsSteps(double startAngle, double endAngle, Projector projector, boolean useInnerRadius,
	    Point3D centerBottomPoint, Point3D centerTopPoint) {

	Point3D bp = new Point3D();
	Point3D bcp = new Point3D();
	Point3D tp = new Point3D();
	Point3D tcp = new Point3D();

	// Samples every step degrees from startAngle while angle stays at or below endAngle. The arc
	// is built around the unprojected centerSliceBottom, while the centre points passed in are
	// already projected.
	for (double angle = startAngle; angle <= endAngle; angle += step) {
	    if (useInnerRadius) {
		bcp.x = centerSliceBottom.getX() + (innerRadius * StrictMath.cos(Math.toRadians(angle)));
		bcp.z = centerSliceBottom.getZ() + (innerRadius * StrictMath.sin(Math.toRadians(angle)));
		bcp.y = centerSliceBottom.getY();
		tcp.x = bcp.x;
		tcp.y = bcp.y + height;
		tcp.z = bcp.z;
		projector.project(bcp, bcp);
		projector.project(tcp, tcp);
	    }

	    bp.x = centerSliceBottom.getX() + (sliceRadius * StrictMath.cos(Math.toRadians(angle)));
	    bp.z = centerSliceBottom.getZ() + (sliceRadius * StrictMath.sin(Math.toRadians(angle)));
	    bp.y = centerSliceBottom.getY();
	    tp.x = bp.x;
	    tp.y = bp.y + height;
	    tp.z = bp.z;
	    projector.project(bp, bp);
	    projector.project(tp, tp);

	    bottomOutline.addPoint(bp);
	    bottomFill.addPoint(bp);
	    topOutline.addPoint(tp);
	    topFill.addPoint(tp);

	    // Fills alternate outer and inner or centre points, so consecutive pairs span the sector
	    // out to the arc.
	    if (useInnerRadius) {
		bottomFill.addPoint(bcp);
		topFill.addPoint(tcp);
		innerPointListB.addPoint(bcp);
		innerPointListT.addPoint(tcp);
	    } else {
		bottomFill.addPoint(centerBottomPoint);
		topFill.addPoint(centerTopPoint);
	    }

	    // The wall receives bottom, top pairs in angle order; calculatePolygons relies on this
	    // layout to find the edge lines.
	    wallFill.addPoint(bp);
	    wallFill.addPoint(tp);

	}
    }

    private void calculatePolygons(Projector projector) {

	// clear all polygons
	topFill.clear();
	topOutline.clear();
	bottomFill.clear();
	bottomOutline.clear();
	wallFill.clear();

	// The inner lists are new objects on each pass, while the other polygons are cleared and
	// reused.
	innerPointListB = new Polygon3D();
	innerPointListT = new Polygon3D();

	// a positive inner radius gives a ring slice
	boolean useInnerRadius = (innerRadius > 0d);

	// resolve centre slice points
	Point3D centerBottomPoint = (Point3D) projector.project(centerSliceBottom);
	Point3D centerTopPoint = (Point3D) projector.project(centreSliceTop);

	// Add centre point to outline list
	if (!useInnerRadius) {
	    // A pie slice's outlines start at the centre, so once closed the face edge runs from the
	    // centre, along the arc and back.
	    bottomOutline.addPoint(centerBottomPoint);
	    topOutline.addPoint(centerTopPoint);
	}

	calcPloygonsSteps(startAngle, endAngle, projector, useInnerRadius, centerBottomPoint, centerTopPoint);

	// add the end angle when it is not reached by whole steps
	double missedStep = (endAngle - startAngle) / step;
	if (!DoubleComparator.equals(Math.floor(missedStep), missedStep)) {
	    calcPloygonsSteps(endAngle, endAngle, projector, useInnerRadius, centerBottomPoint, centerTopPoint);
	}

	double[] xpoints = wallFill.getXpoints();
	double[] ypoints = wallFill.getYpoints();
	double[] zpoints = wallFill.getZpoints();
	double[] xpoints1 = innerPointListB.getXpoints();
	double[] ypoints1 = innerPointListB.getYpoints();
	double[] zpoints1 = innerPointListB.getZpoints();
	double[] xpoints2 = innerPointListT.getXpoints();
	double[] ypoints2 = innerPointListT.getYpoints();
	double[] zpoints2 = innerPointListT.getZpoints();
	double[] xpoints3 = bottomFill.getXpoints();
	double[] ypoints3 = bottomFill.getYpoints();
	double[] zpoints3 = bottomFill.getZpoints();
	double[] xpoints4 = topFill.getXpoints();
	double[] ypoints4 = topFill.getYpoints();
	double[] zpoints4 = topFill.getZpoints();

	// set edge lines & finish wall fill and outlines
	line2.setLine(xpoints[0], ypoints[0], zpoints[0], xpoints[1], ypoints[1], zpoints[1]);
	int s = wallFill.size() - 1;
	line3.setLine(xpoints[s], ypoints[s], zpoints[s], xpoints[s - 1], ypoints[s - 1], zpoints[s - 1]);

	if (useInnerRadius) {
	    line1.setLine(xpoints1[0], ypoints1[0], zpoints1[0], xpoints2[0], ypoints2[0], zpoints2[0]);

	    int s1 = innerPointListB.size() - 1;
	    int s2 = innerPointListT.size() - 1;
	    line4 = new Line3D(xpoints1[s1], ypoints1[s1], zpoints1[s1], xpoints2[s2], ypoints2[s2], zpoints2[s2]);
	    // Inner points are appended in reverse angle order, so the wall and outlines run out along
	    // the outer arc and back along the inner arc as one band.
	    for (int i = innerPointListB.size() - 1; i >= 0; i--) {
		wallFill.addPoint(xpoints1[i], ypoints1[i], zpoints1[i]);
		wallFill.addPoint(xpoints2[i], ypoints2[i], zpoints2[i]);
		bottomOutline.addPoint(xpoints1[i], ypoints1[i], zpoints1[i]);
		topOutline.addPoint(xpoints2[i], ypoints2[i], zpoints2[i]);
	    }
	    // The first fill points are the outer start bottom and top, which close the wall back
	    // where it began.
	    wallFill.addPoint(xpoints3[0], ypoints3[0], zpoints3[0]);
	    wallFill.addPoint(xpoints4[0], ypoints4[0], zpoints4[0]);
	} else {
	    line1.setLine(centerTopPoint, centerBottomPoint);
	    line4 = null;

	    // For a pie slice the wall closes through the centre: arc, then centre bottom and top,
	    // then back to the outer start.
	    wallFill.addPoint(centerBottomPoint);
	    wallFill.addPoint(centerTopPoint);
	    wallFill.addPoint(xpoints3[0], ypoints3[0], zpoints3[0]);
	    wallFill.addPoint(xpoints4[0], ypoints4[0], zpoints4[0]);
	}
	// Each outline is closed by repeating its first point.
	bottomOutline.addPoint(bottomOutline.getXpoints()[0], bottomOutline.getYpoints()[0],
		bottomOutline.getZpoints()[0]);
	topOutline.addPoint(topOutline.getXpoints()[0], topOutline.getYpoints()[0], topOutline.getZpoints()[0]);
    }

    public List<Primitive> draw(AbstractGraphics graphics, int index, Style style, Projector projector,
	    PaintMode paintMode) {

	// Angles are refreshed before the polygons because the sweep reads startAngle and endAngle.
	calculateAngles();
	calculatePolygons(projector);

	bottomFill.setSelectionId(selectionId);
	topFill.setSelectionId(selectionId);
	wallFill.setSelectionId(selectionId);
	bottomOutline.setSelectionId(selectionId);
	topOutline.setSelectionId(selectionId);
	line1.setSelectionId(selectionId);
	line2.setSelectionId(selectionId);
	line3.setSelectionId(selectionId);

	// Fills are painted before outlines, in the order bottom, top, wall, so the outlines are drawn
	// over the faces.
	ShapePainter.paintFill(graphics, DefaultPaintTags.DEFAULT, paintMode, bottomFill, style, index);
	ShapePainter.paintFill(graphics, DefaultPaintTags.DEFAULT, paintMode, topFill, style, index);
	ShapePainter.paintFill(graphics, DefaultPaintTags.DEFAULT, paintMode, wallFill, style, index);
	ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, bottomOutline, style, index);
	ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, topOutline, style, index);
	ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, line1, style, index);
	ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, line2, style, index);
	ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, line3, style, index);
	if (line4 != null) {
	    line4.setSelectionId(selectionId);
	    ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, line4, style, index);
	}

	ArrayList<Primitive> pList = new ArrayList<Primitive>();

	// update outlines
	outlinePolygons.clear();
	Polygon2D outline = new Polygon2D();
	Polygon2D outlineSimple = new Polygon2D();

	// The top outline is turned into two 2D polygons. One is truncated to int and offset by the
	// chart's position, then returned; the other keeps the raw projected coordinates for
	// getOutlines. A point is added only when the polygon built so far does not contain it.
	List<Point3D> list = topOutline.get3DPoints();
	int ls = list.size();
	for (int j = 0; j < ls; j++) {
	    Point3D p = list.get(j);
	    int x = (int) p.x + (int) chart.getX();
	    int y = (int) p.y + (int) chart.getY();
	    if (!outline.contains(x, y)) {
		outline.addPoint(x, y);
	    }
	    if (outlineSimple.isEmpty() || !outlineSimple.contains(p.x, p.y)) {
		outlineSimple.addPoint(p.x, p.y);
	    }
	}
	pList.add(outline);
	outlinePolygons.add(outlineSimple);
	return pList;
    }

    public PieSliceLabelEntry getSliceLabelEntry(String text, double radius, double inner, double startAngle,
	    double sliceHalfAngle, double explodeRadius, Point2D parentPosition, FontMetrics fontMetrics, double height,
	    Image image) {
	// This overload casts parentPosition to Point3D, so it must be a Point3D; it passes depth 0
	// and no slice shapes.
	return getSliceLabelEntry(text, radius, inner, startAngle, sliceHalfAngle, explodeRadius,
		(Point3D) parentPosition, fontMetrics, height, 0d, null, image);
    }

    public Pie3DSliceLabelEntry getSliceLabelEntry(String text, double radius, double inner, double startAngle,
	    double sliceHalfAngle, double explodeRadius, Point3D parentPosition, FontMetrics fontMetrics, double height,
	    double z, List<Primitive> slice, Image image) {
	// One label entry is created lazily and then refreshed on each call, so every call returns the
	// same object.
	if (sliceLabelEntry == null) {
	    sliceLabelEntry = new Pie3DSliceLabelEntry();
	}
	// The cast assumes the inherited entry is a Pie3DSliceLabelEntry, as created here.
	Pie3DSliceLabelEntry label = (Pie3DSliceLabelEntry) sliceLabelEntry;
	label.refreshSliceLabelEntry(text, radius, inner, startAngle, sliceHalfAngle, explodeRadius, parentPosition,
		fontMetrics, height, z, slice, image);
	return label;
    }

    public ArrayList<Primitive> getOutlines() {
	return this.outlinePolygons;
    }

    public void setSelectionID(int selectionId) {
	this.selectionId = selectionId;
    }

    public int getSelectionId() {
	return this.selectionId;
    }
}
