/*
 * Draws a filled contour map from scattered 3D samples by triangulating their x/y positions and
 * slicing each triangle into bands at the contour levels. On each draw, triangulate fills the
 * shared points and triangles vectors: it calls gatherSamplePoints, which reads either a surface
 * grid or a 3D value list and maps it to normalized coordinates, then builds the triangles
 * incrementally with a circumcircle test. paintContours then sorts each triangle's corners by z,
 * fills one polygon per band with that band's palette colour and collects the level crossings as
 * segments, which it strokes in the style's line colour. isInCircumcircle returns its result and
 * also writes the circumcircle fields, which triangulate reads right after the call. paintContours
 * empties points and triangles when it finishes, so triangulation must run again before every
 * paint, and draw does this.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.Matrix;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SimpleSurfaceChartDataModel;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * Exactly one of surfaceModel and model is set by each constructor, and that choice decides how
 * gatherSamplePoints reads the samples.
 */
public class ContourMap1 extends AbstractChartSeries {

    protected final PlaneMapper mapper;
    /**
     * When non-null, samples come from the grid and are placed by grid index rather than by the x
     * and y mappers.
     */
    protected SurfaceChartDataModel surfaceModel = null;
    protected ChartDataModel3D model = null;
    /**
     * Read from the style on each draw; when it is null, the contour lines are not stroked.
     */
    private transient Color lineColor;
    /**
     * Indexed by band: entry k fills the area below contourLevels[k], and the last entry fills the
     * area above the top level. When it is null, no bands are filled.
     */
    protected Color[] palette;
    /**
     * The band loop's skip test ignores any level at or below the current lower edge, so only an
     * ascending run of levels takes effect.
     */
    protected double[] contourLevels;
    protected Polygon[] outlines;

    private Point scratchPoint = new Point();
    private NormalizedPoint origin;
    /**
     * Holds Data3D samples sorted by x. During triangulation it also holds the three
     * bounding-triangle corners at its end.
     */
    private Vector points = new Vector();
    /**
     * Holds Triangle objects whose vertex fields are indices into points.
     */
    private Vector triangles = new Vector();
    /**
     * Written by isInCircumcircle and read by triangulate. They describe the last triangle tested
     * only when that call got past its early return.
     */
    private double circumCenterX;
    private double circumCenterY;
    private double circumRadius;
    /**
     * Tolerance below which two y values count as equal in the circumcircle construction.
     */
    private final double epsilon;

    /**
     * Uses the 3D value list. Each sample needs all three mappers, and setContourCount(7) installs
     * seven levels with an eight-colour default palette.
     */
    public ContourMap1(ChartDataModel3D model, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        super(model);
        this.style.setTag(ContourMap1.decodeString(""));
        epsilon = 0.0001d;
        this.model = model;
        this.mapper = mapper;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        this.zMapper = zMapper;
        setContourCount(7);
    }

    /**
     * Takes the x and y mappers from the axes and uses a NullAxisMapper for z.
     */
    public ContourMap1(ChartDataModel3D model, Axis2D xAxis, Axis2D yAxis) {
        this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper(), new NullAxisMapper());
    }


    /**
     * Uses the surface grid. xMapper and yMapper are not set here, so until setAxis is called the
     * grid is spread over 0..1 without view-range scaling.
     */
    public ContourMap1(SurfaceChartDataModel surfaceModel, PlaneMapper mapper, AxisMapper zMapper) {
        super(surfaceModel);
        this.style.setTag(ContourMap1.decodeString(""));
        epsilon = 0.0001d;
        this.surfaceModel = surfaceModel;
        this.mapper = mapper;
        this.zMapper = zMapper;
        setContourCount(7);
    }

    /**
     * Wraps the matrix in a SimpleSurfaceChartDataModel and uses a NullAxisMapper for z.
     */
    public ContourMap1(PlaneMapper mapper, Matrix matrix) {
        this(new SimpleSurfaceChartDataModel(matrix), mapper, new NullAxisMapper());
    }

    public void setFillPalette(Color[] palette) {
        this.palette = palette;
    }

    /**
     * Hue runs down from 0.8 and brightness runs up from 0.5 across the array. For 8 colours,
     * entry 0 has hue 0.8 and brightness 0.5, and entry 7 has hue 0.1 and brightness 0.9375.
     */
    public static Color[] createDefaultPalette(int colors) {
        Color[] rval = new Color[colors];
        float value;
        for (int i = 0; i < rval.length; i++) {
            value = .8f - (.8f * i) / rval.length;
            rval[i] = Color.getHSBColor(value, 1.0f, .5f + (i * .5f) / rval.length);
        }
        return rval;
    }


    /**
     * Returns a clone of the chart's projector, narrowed vertically to the y mapper's projection
     * range, so the chart's own projector is left unchanged.
     */
    public Projector getProjector() {
        Projector rval = (Projector)chart().projector().clone();
        if (yMapper != null) {
            Rectangle prjRect = rval.getProjectionArea();
            // Screen y grows downward, so the top edge comes from the range maximum. With y=0,
            // height=100 and range [0.2, 0.7], y becomes 30 and the next line sets height to 50.
            prjRect.y = (int) (prjRect.y + prjRect.height
					   - prjRect.height * yMapper.getProjectionRange().getMaximum());
            prjRect.height *= yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum();
            rval.setProjectionArea(prjRect);
        }
        return rval;
    }

    /**
     * Spaces the levels at band midpoints. A count of 7 gives 0.5/7≈0.071, 1.5/7≈0.214, up to
     * 6.5/7≈0.929.
     */
    public void setContourCount(int count) {
        double[] levels = new double[count];
        for (int i = 0; i < count; i++) {
            levels[i] = (i + 0.5d) / count;
        }
        setContourLevels(levels);
    }
    /**
     * There must be n+1 colors per n levels
     **/
    public void setContourLevels(double[] contourLevels) {
        this.contourLevels = contourLevels;
        // Replaces any palette set earlier, so a custom palette must be set after the levels.
        setFillPalette(createDefaultPalette(contourLevels.length + 1));
    }

    /**
     * These mappers also switch gatherSamplePoints to view-range scaling for surface data, but
     * only when both are non-null.
     */
    public void setAxis(AxisMapper xMapper, AxisMapper yMapper) {
        this.xMapper = xMapper;
        this.yMapper = yMapper;
    }

    public void setAxis(Axis2D xAxis, Axis2D yAxis) {
        setAxis(xAxis.getMapper(), yAxis.getMapper());
    }

    /**
     * Rebuilds the triangulation before passing the event on to the base handler.
     */
    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
        triangulate();
        super.handleDataModelChangeEvent(event);
    }

    public void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, this.style.getRenderingHints());
        Graphics2DFallback.strategy.setAntialiasing(g, false);
        Graphics2DFallback.strategy.setComposite(g, this.style.getComposite());

        // The plane origin is computed fresh on each draw.
        origin = mapper.map(0d, 0d);
        // The colour key passes through decodeString, the same as the style tag set in the
        // constructors.
        lineColor = this.style.getColor(ContourMap1.decodeString(""));
        chart().container().getHotSpotMap().clearEntity(this);

        // Must run before paintContours, because the previous paint emptied points and triangles.
        triangulate();

        Rectangle prjRect = chart().projector().getProjectionArea();

        g.clipRect(prjRect.x, prjRect.y, prjRect.width, prjRect.height);

        paintContours(g);
    }

    /**
     * Per triangle, inPoints holds the polygon of the band being built, at most five corners. Its
     * first entry always lies on the edge from the lowest to the highest corner, and j points to
     * the next sorted corner not yet included.
     */
    private void paintContours(Graphics g) {
        Projector prj = chart().projector();
        Vector lines = new Vector();
        g.setColor(java.awt.Color.black);
        Data3D[] data = new Data3D[3];
        for (int i = 0; i < triangles.size(); i++) {
            Triangle triangle = (Triangle) triangles.get(i);
            data[0] = (Data3D) points.get(triangle.vertex1);
            data[1] = (Data3D) points.get(triangle.vertex2);
            data[2] = (Data3D) points.get(triangle.vertex3);
            // A triangle is skipped only when all three corners lie beyond the same side of the
            // unit square.
            if (data[0].x < 0 && data[1].x < 0 && data[2].x < 0) continue;
            if (data[0].x > 1 && data[1].x > 1 && data[2].x > 1) continue;
            if (data[0].y < 0 && data[1].y < 0 && data[2].y < 0) continue;
            if (data[0].y > 1 && data[1].y > 1 && data[2].y > 1) continue;
            // order the vertices by ascending z
            int min = 0;
            // min always equals j, so each pass moves the smallest remaining z into slot j. The
            // result is ascending z from data[0] to data[2].
            for (int j = 0; j < data.length - 1; j++) {
                for (int k = j + 1; k < data.length; k++) {
                    if (data[k].z < data[min].z) {
                        Data3D tmp = data[min];
                        data[min] = data[k];
                        data[k] = tmp;
                    }
                }
                min++;
            }
            Polygon poly = new Polygon();
            Data3D[] inPoints = new Data3D[5];
            inPoints[0] = data[0];
            int inPointNo = 1;
            // k may run past the last level. Such an index stands for the top band, which closes
            // the triangle, and the loop ends once all three corners have been added.
            int j = 1;
            for (int k = 0; j < 3; k++) {
                // levels not above the current lower outline are skipped
                if (k < contourLevels.length && !(inPoints[0].z < contourLevels[k])) {
                    continue;
                }
                // Corner j lies below level k, so it belongs to this band. The polygon then either
                // takes the next corner too or is cut by level k on the way to it.
                if (k >= contourLevels.length || data[j].z < contourLevels[k]) {
                    inPoints[inPointNo++] = data[j];
                    j++;
                    if (j < 3) {
                        if (k >= contourLevels.length || data[j].z < contourLevels[k]) {
                            inPoints[inPointNo++] = data[j];
                            j++;
                        } else {
                            // The crossing is interpolated linearly at t = |(za − level)/(zb −
                            // za)|. For za=0.1, zb=0.5 and level 0.2, t is 0.25, so the point sits
                            // a quarter of the way along the edge at z equal to the level.
                            inPoints[inPointNo] =
                                new Data3D(
                                    (inPoints[inPointNo - 1].x
                                     + (data[j].x - inPoints[inPointNo - 1].x)
                                     * Math.abs(((inPoints[inPointNo - 1].z - contourLevels[k])
                                                 / (data[j].z - inPoints[inPointNo - 1].z)))),
                                    (inPoints[inPointNo - 1].y
                                     + (data[j].y - inPoints[inPointNo - 1].y)
                                     * Math.abs(((inPoints[inPointNo - 1].z - contourLevels[k])
                                                 / (data[j].z - inPoints[inPointNo - 1].z)))),
                                    contourLevels[k]);
                            inPointNo++;
                            // This second crossing lies on the edge from inPoints[0] toward the
                            // highest corner, which keeps the first entry on that long edge for
                            // the next band.
                            inPoints[inPointNo] =
                                new Data3D(
                                    (inPoints[0].x
                                     + (data[j].x - inPoints[0].x)
                                     * Math.abs(((inPoints[0].z - contourLevels[k])
                                                 / (data[j].z - inPoints[0].z)))),
                                    (inPoints[0].y
                                     + (data[j].y - inPoints[0].y)
                                     * Math.abs(((inPoints[0].z - contourLevels[k])
                                                 / (data[j].z - inPoints[0].z)))),
                                    contourLevels[k]);
                            inPointNo++;
                            // The two crossings just added form this level's contour segment
                            // inside the triangle.
                            lines.add(new Line2D(inPoints[inPointNo - 2].x, inPoints[inPointNo - 2].y,
                                                 inPoints[inPointNo - 1].x, inPoints[inPointNo - 1].y));
                        }
                    }
                } else {
                    // Level k lies below corner j, so the band ends with a crossing on the edge
                    // toward corner j.
                    inPoints[inPointNo] =
                        new Data3D(
                            (inPoints[inPointNo - 1].x
                             + (data[j].x - inPoints[inPointNo - 1].x)
                             * Math.abs(((inPoints[inPointNo - 1].z - contourLevels[k])
                                         / (data[j].z - inPoints[inPointNo - 1].z)))),
                            (inPoints[inPointNo - 1].y
                             + (data[j].y - inPoints[inPointNo - 1].y)
                             * Math.abs(((inPoints[inPointNo - 1].z - contourLevels[k])
                                         / (data[j].z - inPoints[inPointNo - 1].z)))),
                            contourLevels[k]);
                    inPointNo++;
                    // When corner j is not the highest, the long-edge crossing runs toward
                    // data[j+1]. Otherwise it runs toward data[j], which is then the highest
                    // corner.
                    if (j + 1 < 3) {
                        inPoints[inPointNo] =
                            new Data3D(
                                (inPoints[0].x
                                 + (data[j + 1].x - inPoints[0].x)
                                 * Math.abs(((inPoints[0].z - contourLevels[k])
                                             / (data[j + 1].z - inPoints[0].z)))),
                                (inPoints[0].y
                                 + (data[j + 1].y - inPoints[0].y)
                                 * Math.abs(((inPoints[0].z - contourLevels[k])
                                             / (data[j + 1].z - inPoints[0].z)))),
                                contourLevels[k]);
                    } else {
                        inPoints[inPointNo] =
                            new Data3D(
                                (inPoints[0].x
                                 + (data[j].x - inPoints[0].x)
                                 * Math.abs(((inPoints[0].z - contourLevels[k])
                                             / (data[j].z - inPoints[0].z)))),
                                (inPoints[0].y
                                 + (data[j].y - inPoints[0].y)
                                 * Math.abs(((inPoints[0].z - contourLevels[k])
                                             / (data[j].z - inPoints[0].z)))),
                                contourLevels[k]);
                    }
                    inPointNo++;
                    lines.add(new Line2D(inPoints[inPointNo - 2].x, inPoints[inPointNo - 2].y,
                                         inPoints[inPointNo - 1].x, inPoints[inPointNo - 1].y));
                }
                // Band k is filled with palette[k], so the palette needs at least
                // contourLevels.length + 1 entries.
                if (palette != null) {
                    g.setColor(palette[k]);
                    Polygon polygon = new Polygon();
                    for (int l = 0; l < inPointNo; l++) {
                        Point point = prj.project(new Point2D(inPoints[l].x, inPoints[l].y));
                        polygon.addPoint(point.x, point.y);
                    }
                    g.fillPolygon(polygon);
                }
                // The two crossings become the lower edge of the next band. The last-added one,
                // which lies on the long edge, goes into slot 0.
                inPoints[0] = inPoints[inPointNo - 1];
                inPoints[1] = inPoints[inPointNo - 2];
                inPointNo = 2;
            }
        }
        // Lines are stroked after every fill, so the fills do not cover them.
        if (lineColor != null) {
            g.setColor(lineColor);
            for (int i = 0; i < lines.size(); i++) {
                Line2D line = (Line2D) lines.get(i);
                Point point = prj.project(new Point2D(line.x1, line.y1));
                Point point2 = prj.project(new Point2D(line.x2, line.y2));
                g.drawLine(point.x, point.y, point2.x, point2.y);
            }
        }
        // Emptying the shared vectors here means the next paint depends on a new triangulation.
        this.points.removeAllElements();
        triangles.removeAllElements();
        lines.removeAllElements();
    }



    /**
     * Builds the triangulation incrementally. A large bounding triangle encloses every sample, and
     * each new point removes the triangles whose circumcircle contains it and then fans new
     * triangles from the point to the hole's boundary edges.
     */
    private void triangulate() {
        gatherSamplePoints();
        triangles.removeAllElements();
        if (points.size() == 0) {
            return;
        }
        Vector trianglesInside = new Vector();
        Vector edges = new Vector();
        Data3D p = (Data3D) points.get(0);
        double xMin = p.x;
        double xMax = xMin;
        double yMin = p.y;
        double yMax = yMin;
        for (int i = 1; i < points.size(); i++) {
            p = (Data3D) points.get(i);
            xMin = Math.min(xMin, p.x);
            xMax = Math.max(xMax, p.x);
            yMin = Math.min(yMin, p.y);
            yMax = Math.max(yMax, p.y);
        }
        double deltaX = xMax - xMin;
        double deltaY = yMax - yMin;
        // The bounding triangle is sized from the larger of the two extents. For samples in the
        // unit square, border is 1 and the corners are (−1.5,−0.5), (0.5,2.5) and (2.5,−0.5).
        double border = (deltaX > deltaY) ? deltaX : deltaY;
        double centerX = (xMin + xMax) / 2;
        double centerY = (yMin + yMax) / 2;
        points.add(new Data3D(centerX - 2 * border, centerY - border, 0d));
        points.add(new Data3D(centerX, centerY + 2 * border, 0d));
        points.add(new Data3D(centerX + 2 * border, centerY - border, 0d));
        // The bounding corners are appended last, so their indices are the three highest, and the
        // loop below stops before them.
        triangles.add(new Triangle(points.size() - 3, points.size() - 2, points.size() - 1));
        trianglesInside.add(new Boolean(false));
        for (int pointsCounter = 0; pointsCounter < points.size() - 3; pointsCounter++) {
            Data3D currentPoint = (Data3D) points.get(pointsCounter);
            double x = currentPoint.x;
            double y = ((Data3D)points.get(pointsCounter)).y;
            edges.removeAllElements();
            for (int triangleCounter = 0; triangleCounter < triangles.size(); triangleCounter++) {
                Triangle triangle = (Triangle)triangles.get(triangleCounter);
                Boolean inside = (Boolean) trianglesInside.get(triangleCounter);
                // points are sorted by x, so a triangle whose circumcircle lies left of the point stays final
                if (!inside.booleanValue()) {
                    currentPoint = (Data3D)points.get(triangle.vertex1);
                    boolean isInCircle =
                        isInCircumcircle(x, y,
                                         currentPoint.x,
                                         ((Data3D)points.get(triangle.vertex1)).y,
                                         ((Data3D)points.get(triangle.vertex2)).x,
                                         ((Data3D)points.get(triangle.vertex2)).y,
                                         ((Data3D)points.get(triangle.vertex3)).x,
                                         ((Data3D)points.get(triangle.vertex3)).y);
                    // Points arrive in ascending x, so once the circle ends left of this point, no
                    // later point can fall inside it and the triangle is marked final.
                    if ((circumCenterX + circumRadius) < x) {
                        trianglesInside.set(triangleCounter, new Boolean(true));
                    }
                    // Removing a triangle shifts the later ones down, which is why the counter
                    // steps back to test the same index again.
                    if (isInCircle) {
                        edges.add(new Edge(triangle.vertex1, triangle.vertex2));
                        edges.add(new Edge(triangle.vertex2, triangle.vertex3));
                        edges.add(new Edge(triangle.vertex3, triangle.vertex1));
                        triangles.remove(triangleCounter);
                        trianglesInside.remove(triangleCounter);
                        triangleCounter--;
                    }
                }
            }
            // edges shared by two removed triangles are dropped
            for (int i = 0; i < edges.size()-1; i++) {
                Edge edge1 = (Edge)edges.get(i);
                for (int j = i+1; j < edges.size(); j++) {
                    Edge edge2 = (Edge)edges.get(j);
                    // Edges are compared in both directions. An edge found twice borders two
                    // removed triangles and is interior to the hole, so both copies are marked −1.
                    if (edge1.startVertex == edge2.endVertex && edge1.endVertex == edge2.startVertex) {
                        edge1.startVertex = -1;
                        edge1.endVertex = -1;
                        edge2.startVertex = -1;
                        edge2.endVertex = -1;
                    } else if (edge1.startVertex == edge2.startVertex && edge1.endVertex == edge2.endVertex) {
                        edge1.startVertex = -1;
                        edge1.endVertex = -1;
                        edge2.startVertex = -1;
                        edge2.endVertex = -1;
                    }
                }
            }
            // Each remaining edge is on the hole's boundary and joins the current point to form a
            // new triangle.
            for (int i = 0; i < edges.size(); i++) {
                Edge edge = (Edge)edges.get(i);
                if (edge.startVertex != -1 && edge.endVertex != -1) {
                    triangles.add(new Triangle(edge.startVertex, edge.endVertex, pointsCounter));
                    trianglesInside.add(new Boolean(false));
                }
            }
        }
        // Removing the three bounding corners makes any index above the new last index a reference
        // to one of them.
        points.remove(points.size() - 1);
        points.remove(points.size() - 1);
        points.remove(points.size() - 1);
        // Triangles that touch a bounding corner are dropped, which leaves only triangles among
        // real samples.
        for (int i = 0; i < triangles.size(); i++) {
            Triangle t = (Triangle) triangles.get(i);
            if (t.vertex1 > (points.size() - 1) ||
                t.vertex2 > (points.size() - 1) ||
                t.vertex3 > (points.size() - 1)) {
                triangles.remove(i);
                i--;
            }
        }
        trianglesInside.removeAllElements();
        edges.removeAllElements();
    }

    /**
     * Rebuilds points from the current model, removes repeated x/y positions and sorts by x, which
     * triangulate relies on.
     */
    private void gatherSamplePoints() {
        points.removeAllElements();
        if (surfaceModel != null) {
            double xViewRangeMax = 1d;
            double yViewRangeMax = 1d;
            double xViewRangeMin = 0d;
            double yViewRangeMin = 0d;

            // A mapper that is not scrollable leaves the view range at 0..1, which makes the
            // scaling below an identity.
            if (xMapper != null && xMapper instanceof ScrollableAxisMapper) {
                xViewRangeMax = ((ScrollableAxisMapper)xMapper).getViewRange().getMaximum();
                xViewRangeMin = ((ScrollableAxisMapper)xMapper).getViewRange().getMinimum();
            }
            if (yMapper != null && yMapper instanceof ScrollableAxisMapper) {
                yViewRangeMax = ((ScrollableAxisMapper)yMapper).getViewRange().getMaximum();
                yViewRangeMin = ((ScrollableAxisMapper)yMapper).getViewRange().getMinimum();
            }
            // Only grid cells with a non-null value become samples.
            for (int x = 0; x < surfaceModel.getXGridWidth(); x++) {
                for (int y = 0; y < surfaceModel.getYGridWidth(); y++) {
                    if (surfaceModel.getValueAt(x, y) != null) {
                        if (this.xMapper != null && this.yMapper != null) {
                            // The grid index is normalized by width − 1 and then rescaled to the
                            // view range. On an 11-wide grid, x=3 gives 0.3, and with a view range
                            // of [0.2, 0.6] it maps to 0.25.
                            points.add(new Data3D((x/(surfaceModel.getXGridWidth()-1d) -
						   xViewRangeMin)/(xViewRangeMax - xViewRangeMin),
                                                  (y/(surfaceModel.getYGridWidth()-1d) -
                                                   yViewRangeMin)/(yViewRangeMax - yViewRangeMin),
                                                  zMapper.map(surfaceModel.getZValueAt(x, y))));
                        } else {
                            points.add(new Data3D(x/(surfaceModel.getXGridWidth()-1d), y/(surfaceModel.getYGridWidth()-1d), zMapper.map(surfaceModel.getZValueAt(x, y))));
                        }
                    }
                }
            }
        } else {
            // A sample is kept only when its x, y and z are all non-null. Each coordinate goes
            // through its own mapper.
            for (int i = 0; i < model.getValueCount(); i++) {
                if (model.getXValueAt(i) != null && model.getYValueAt(i) != null && model.getZValueAt(i) != null) {
                    points.add(new Data3D(xMapper.map(model.getXValueAt(i)),
                                          this.yMapper.map(model.getYValueAt(i)),
                                          this.zMapper.map(model.getZValueAt(i))));
                }
            }
        }
        // drop points at an already used position
        for (int i = 0; i < points.size() - 1; i++) {
            Data3D iPoint = (Data3D) points.get(i);
            for (int j = i + 1; j < points.size(); j++) {
                Data3D jPoint = (Data3D) points.get(j);
                // The first sample at a position wins, and the z of later duplicates is discarded.
                if (iPoint.x == jPoint.x && iPoint.y == jPoint.y) {
                    points.remove(j);
                    j--;
                }
            }
        }
        // the triangulation expects the points ordered by x
        for (int i = 0; i < points.size() - 1; i++) {
            for (int j = i + 1; j < points.size(); j++) {
                // The exchange sort leaves points in ascending x, which is the order the
                // final-triangle check in triangulate relies on.
                if (((Data3D) points.get(j)).x < ((Data3D) points.get(i)).x) {
                    Object tmpPoint = points.get(i);
                    points.set(i, points.get(j));
                    points.set(j, tmpPoint);
                }
            }
        }
    }

    /**
     * The centre is where the perpendicular bisectors of edges 1–2 and 2–3 meet. Points exactly on
     * the circle count as inside.
     */
    private boolean isInCircumcircle(double WS_X, double WS_Y, double x1, double y1, double x2, double y2, double x3, double y3) {
        boolean isInCircumCircle;
        double midX1, midY1, slope1;
        double midX2, midY2, slope2;
        double deltaY = Math.abs(y1 - y2);
        // The method returns false only when both y1≈y2 and y2≈y3, which leaves no bisector with a
        // finite slope to intersect.
        if (deltaY < epsilon) {
            deltaY = Math.abs(y2 - y3);
            if (deltaY < epsilon) {
                return false;
            }
        }
        // When edge 1–2 is horizontal, its bisector is vertical, so the centre x is that edge's
        // midpoint. For (0,0), (2,0), (0,2) this gives a centre of (1,1) and a squared radius of
        // 2.
        if (Math.abs(y2 - y1) < epsilon) {
            slope2 = -(x3 - x2) / (y3 - y2);
            midX2 = (x2 + x3) / 2;
            midY2 = (y2 + y3) / 2;
            circumCenterX = (x2 + x1) / 2;
            circumCenterY = slope2 * (circumCenterX - midX2) + midY2;
        } else if (Math.abs(y3 - y2) < epsilon) {
            slope1 = -(x2 - x1) / (y2 - y1);
            midX1 = (x1 + x2) / 2;
            midY1 = (y1 + y2) / 2;
            circumCenterX = (x3 + x2) / 2;
            circumCenterY = slope1 * (circumCenterX - midX1) + midY1;
        } else {
            // Each bisector's slope is the negative reciprocal of its edge's slope.
            slope1 = -(x2 - x1) / (y2 - y1);
            slope2 = -(x3 - x2) / (y3 - y2);
            midX1 = (x1 + x2) / 2;
            midX2 = (x2 + x3) / 2;
            midY1 = (y1 + y2) / 2;
            midY2 = (y2 + y3) / 2;
            // Solves the two bisector line equations for their intersection.
            circumCenterX = (slope1 * midX1 - slope2 * midX2 + midY2 - midY1) / (slope1 - slope2);
            circumCenterY = slope1 * (circumCenterX - midX1) + midY1;
        }
        double deltaX = x2 - circumCenterX;
        deltaY = y2 - circumCenterY;
        double radius2 = deltaX * deltaX + deltaY * deltaY;
        circumRadius = Math.sqrt(radius2);
        deltaX = WS_X - circumCenterX;
        deltaY = WS_Y - circumCenterY;
        double length2 = deltaX * deltaX + deltaY * deltaY;
        // The comparison uses squared distances, so no square root is needed for the test. The
        // radius is stored only for the final-triangle check.
        if (length2 < radius2) {  // Point is in circum Circle
            isInCircumCircle = true;
        } else if (length2 == radius2) {
            isInCircumCircle = true;
        } else {
            isInCircumCircle = false;
        }
        return isInCircumCircle;
    }

    /**
     * Holds three indices into points rather than coordinates.
     */
    private class Triangle {
        public int vertex1, vertex2, vertex3;
        public Triangle(int v1, int v2, int v3) {
            vertex1 = v1; vertex2 = v2; vertex3 = v3;
        }
    }

    /**
     * Holds a directed pair of vertex indices. A value of −1 marks an edge shared by two removed
     * triangles.
     */
    private class Edge {
        public int startVertex, endVertex;
        public Edge(int start, int end) {
            startVertex = start; endVertex = end;
        }
    }

    /**
     * Holds a contour segment in normalized plane coordinates, which are projected to the screen
     * only when stroked.
     */
    private class Line2D {
        public double x1, y1, x2, y2;
        public Line2D(double x1, double y1, double x2, double y2) {
            this.x1 = x1; this.x2 = x2; this.y1 = y1; this.y2 = y2;
        }
    }

    /**
     * Holds a sample in normalized coordinates, or a level crossing whose z equals its level.
     */
    private class Data3D {
        public double x, y, z;

        public Data3D( double x, double y, double z ) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
    /**
     * XORs each character with a key that repeats every five positions. Because XOR undoes itself,
     * applying the method twice returns the input.
     */
    private static String decodeString(String string) {
	char[] chars = string.toCharArray();
	char c;
	char key;
	for (int i = 0, size = chars.length; i < size; i++) {
	    c = chars[i];
	    // The key depends only on the position modulo five.
	    switch(i % 5) {
		case 0:key = 0x6a; break;
		case 1:key = 0x6d; break;
		case 2:key = 0x56; break;
		case 3:key = 0x6f; break;
		default: key = 0x1c; break;
	    }
	    c = (char) (c ^ key);
	    chars[i] = c;
	}
	return new String(chars);
    }

}
