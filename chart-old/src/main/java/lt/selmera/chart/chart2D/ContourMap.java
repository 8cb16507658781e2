/*
 * Draws a contour map. Data points come from either a surface grid or a 3D point model, are mapped
 * to normalized x and y with a level, and are triangulated; each triangle is then cut at the
 * contour levels into filled colour bands, with a line segment along every cut. draw runs these
 * steps in a fixed order: collectVertices fills the vertex list, triangulate builds a Delaunay
 * triangulation over it with the Bowyer-Watson method, drawContours fills and outlines the bands,
 * and drawMarkers places markers on grid cells of a surface model. The vertex and triangle lists
 * are fields shared by these methods, and drawContours empties both when it ends, so every draw
 * triangulates anew. The view range found by collectVertices is reused by drawMarkers, and
 * triangulate reads the circumcircle fields that isPointInCircumcircle writes right after each
 * call.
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
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.Matrix;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SimpleSurfaceChartDataModel;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.chart2D.engine.PolyPolygon;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.IntArray;
import lt.selmera.util.ObjectArray;

/**
 * Contour map of matrix values.
 */
public class ContourMap extends AbstractChartSeries {


    /**
     * Maps normalized (x, y) pairs to chart points; draw, drawMarkers and the marker entities all
     * go through it.
     */
    protected final PlaneMapper mapper;

    /**
     * Each constructor sets one of model and surfaceModel and leaves the other null;
     * collectVertices picks its data source by testing surfaceModel.
     */
    protected ChartDataModel3D model = null;
    protected SurfaceChartDataModel surfaceModel = null;



    /**
     * Read from the "outline" style colour at each draw; when it is null, drawContours fills the
     * bands but draws no contour lines.
     */
    private transient Color outlineColor;

    /**
     * Band z is filled with palette[z], where band 0 lies below contourLevels[0] and the last band
     * lies above the top level, so it needs contourLevels.length + 1 entries.
     */
    protected Color[] palette;
    /**
     * Levels are in the normalized scale produced by zMapper.map, not in data units, and the band
     * walk in drawContours reads them as ascending.
     */
    protected double[] contourLevels;
    protected Polygon outlines[];

    /**
     * The x and y values of each marker are Integer column and row indices into the surface
     * model's grid.
     */
    protected ChartDataModel2D markers;

    private Point scratchPoint = new Point();

    private NormalizedPoint origin;

    /**
     * One contour band: its formative polygons, outline and spline sections.
     */
    protected class ContourSection {
        private Vector formativePolygons = new Vector();
        private IntArray outlineEdgeIndexes = new IntArray();
        private Color fillColor;
        private PolyPolygon outline = new PolyPolygon();
        /**
         * Parallel lists of IntArray: entry k of splineSectionsX and entry k of splineSectionsY
         * hold the x and y coordinates of spline section k.
         */
        private Vector splineSectionsX = new Vector();
        private Vector splineSectionsY = new Vector();

        public ContourSection() {
        }

        public void setFillColor(Color fillColor) {
            this.fillColor = fillColor;
        }

        public Color getFillColor() {
            return fillColor;
        }

        public void addPolygon(Polygon polygon) {
            formativePolygons.addElement(polygon);
        }

        public Polygon getFormativePolygon(int index) {
            return (Polygon) formativePolygons.elementAt(index);
        }

        public int getFormativePolygonsCount() {
            return formativePolygons.size();
        }

        public void addOutlineEdgeIndex(int index) {
            outlineEdgeIndexes.addElement(index);
        }

        public int getOutlineEdgeIndex(int index) {
            return outlineEdgeIndexes.elementAt(index);
        }

        public int getOutlineEdgeIndexesCount() {
            return outlineEdgeIndexes.size();
        }

        public void addOutlineEdge(double x1, double y1, double x2, double y2) {
            outline.addEdge(x1, y1, x2, y2);
        }

        public PolyPolygon getOutline() {
            return outline;
        }

        /**
         * Replaces the formative polygon at the given index by one that keeps its points
         * before position - 1, then takes the given points, then its points from position on.
         */
        public void rebiuldFormativePolygon(int index, int position, IntArray xPoints, IntArray yPoints) {
            if (xPoints == null || yPoints == null) {
                return;
            }
            Polygon formativePolygon = getFormativePolygon(index);
            Polygon polygon = new Polygon();
            // Example: for a polygon of five points and position 3, points 0 and 1 are kept, the
            // new points follow, then points 3 and 4 come, so point 2 is dropped; position 0 puts
            // the new points in front of all old points.
            for (int i = 0; i < position - 1 && i < formativePolygon.npoints; i++) {
                polygon.addPoint(formativePolygon.xpoints[i], formativePolygon.ypoints[i]);
            }
            // yPoints is read at every index of xPoints, so it must hold at least as many entries.
            for (int i = 0; i < xPoints.size(); i++) {
                polygon.addPoint(xPoints.elementAt(i), yPoints.elementAt(i));
            }
            for (int i = position; i < formativePolygon.npoints; i++) {
                polygon.addPoint(formativePolygon.xpoints[i], formativePolygon.ypoints[i]);
            }
            formativePolygons.setElementAt(polygon, index);
        }

        public void addPointToSpline(int section, int x, int y) {
            // A section index equal to the current count opens a new pair of lists; a larger index
            // has no list yet, so sections must be filled in order 0, 1, 2.
            if (splineSectionsX.size() == section) {
                splineSectionsX.add(new IntArray());
                splineSectionsY.add(new IntArray());
            }
            ((IntArray) splineSectionsX.elementAt(section)).addElement(x);
            ((IntArray) splineSectionsY.elementAt(section)).addElement(y);
        }

        public Vector getSplineSectionsX() {
            return splineSectionsX;
        }

        public Vector getSplineSectionsY() {
            return splineSectionsY;
        }
    }

    public ContourMap(ChartDataModel3D model, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {

        super(model);
        style.setTag("contourMap");

        // xMapper, yMapper and zMapper are inherited fields; collectVertices maps every point of
        // this model through all three, so none of them may be null here.
        this.model = model;
        this.mapper = mapper;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        this.zMapper = zMapper;

        // The default is seven levels at (i + 0.5) / 7, with an eight-colour palette.
        setContourCount(7);

    }

    /**
     * Constructor.
     */
    public ContourMap(ChartDataModel3D model, Axis2D xAxis, Axis2D yAxis) {

        this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper(), new NullAxisMapper());

    }

    public ContourMap(SurfaceChartDataModel model, PlaneMapper mapper,
                      AxisMapper zMapper) {

        super(model);
        style.setTag("contourMap");

        // This constructor assigns no x or y mapper; while they are null, collectVertices places
        // grid points without view scaling and getProjector keeps the full projection area.
        this.surfaceModel = model;
        this.mapper = mapper;
        this.zMapper = zMapper;

        setContourCount(7);

    }

    /**
     * Constructor.
     */
    public ContourMap(PlaneMapper mapper, Matrix s) {

        // The matrix is wrapped as a surface model, which is the only kind for which markers are
        // drawn.
        this(new SimpleSurfaceChartDataModel(s), mapper, new NullAxisMapper());

    }

    public void setFillPalette(Color[] paletteColors) {
        this.palette = paletteColors;
    }

    /**
     * As i grows, hues run from 0.8 down towards 0 and brightness from 0.5 up towards 1, at full
     * saturation; count 8 gives hue 0.8 and brightness 0.5 for colour 0, and hue 0.4 and
     * brightness 0.75 for colour 4. A count of 0 returns an empty array.
     */
    public static Color[] createDefaultPalette(int count) {
        Color[] palette = new Color[count];
        for (int i = 0; i < count; i++) {
            palette[i] = Color.getHSBColor(0.8f - 0.8f * i / count, 1.0f, 0.5f + 0.5f * i / count);
        }
        return palette;
    }

    /**
     * Returns a copy of the chart projector whose projection area is narrowed
     * to the projection range of the y mapper.
     */
    public Projector getProjector() {
        // A clone is changed so that the chart's own projector keeps its full area, which
        // drawContours and draw use.
        Projector p = (Projector) chart().projector().clone();
        if (yMapper != null) {
            Rectangle projectionArea = p.getProjectionArea();
            // The top edge moves down to the y mapper's projection maximum and the height shrinks
            // to the span of its range; y 10, height 200 and a range of 0.25 to 0.75 give y 60 and
            // height 100, with fractions cut off by the int casts.
            projectionArea.y = (int) (projectionArea.y + projectionArea.height - projectionArea.height * yMapper.getProjectionRange().getMaximum());
            projectionArea.height = (int) (projectionArea.height * (yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum()));
            p.setProjectionArea(projectionArea);
        }
        return p;
    }

    /**
     * One entry per colour band: the first band lies below the lowest contour level, each next
     * one above a level.
     */
    public Legend.Entry[] createLegendEntries() {
        // Without a palette there are no bands, so the legend is empty.
        if (palette == null) {
            return new Legend.Entry[0];
        }
        Legend.Entry[] entries = new Legend.Entry[palette.length];
        for (int i = 0; i < palette.length; i++) {
            String label = "";
            if (contourLevels != null && contourLevels.length > 0) {
                // Entry 0 reads "< level 0" and entry i above 0 reads "> level i-1", clamped to
                // the last level; with seven levels and eight colours, colour 7 reads "> level 6".
                // With no levels the labels stay blank.
                int level = Math.min(Math.max(i - 1, 0), contourLevels.length - 1);
                // zMapper.mapBack turns the normalized level back into a data value before
                // formatting.
                label = (i == 0 ? "< " : "> ") + zMapper.formatKey(zMapper.mapBack(contourLevels[level]));
            }
            entries[i] = new Legend.Entry(label, new LegendBoxSymbol(palette[i]));
        }
        return entries;
    }

    public void setContourCount(int count) {
        double[] levels = new double[count];
        for (int i = 0; i < count; i++) {
            // Levels sit in the middle of count equal slices of 0 to 1, so count 4 gives 0.125,
            // 0.375, 0.625 and 0.875. Count 0 gives no levels and a one-colour palette.
            levels[i] = (i + 0.5) / count;
        }
        setContourLevels(levels);
    }

    public void setContourLevels(double[] levels) {
        this.contourLevels = levels;
        // A palette set earlier through setFillPalette is replaced here, so a custom palette must
        // be set after the levels.
        setFillPalette(ContourMap.createDefaultPalette(this.contourLevels.length + 1));
    }

    public void setAxis(AxisMapper xAxis, AxisMapper yAxis) {
        // A ScrollableAxisMapper passed here makes collectVertices rescale grid positions to its
        // view range.
        this.xMapper = xAxis;
        this.yMapper = yAxis;
    }

    public void setAxis(Axis2D xAxis, Axis2D yAxis) {
        setAxis(xAxis.getMapper(), yAxis.getMapper());
    }

    /* Methods to display markers on the matrix chart */

    public void setMarkers(ChartDataModel2D markers, Marker m) {
        // The marker is kept in the style under "marker", where drawMarkers reads it back.
        this.markers = markers;
        style.setObject("marker", m);
    }

    /**
     * This method is invoked from base class when a data model associated with
     * a given series changes.
     */
    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent evt) {
        // The vertices and triangles are rebuilt from the changed model before the base class
        // handles the event.
        triangulate();
        super.handleDataModelChangeEvent(evt);
    }

    /**
     * Our own implementation of draw method.
     */

    public void draw(Graphics g) {

        /* prepare graphics */
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        Graphics2DFallback.strategy.setAntialiasing(g, false);

        Graphics2DFallback.strategy.setComposite(g, style.getComposite());

        origin = mapper.map(0.0, 0.0);

        /* prepare drawing tools */
        outlineColor = style.getColor("outline");

        /* clear hotspots */
        HotSpotMap hsm = chart().container().getHotSpotMap();
        // The hotspots of this series are cleared before drawMarkers maps the current marker
        // positions anew.
        hsm.clearEntity(this);

        // The triangulation has to be rebuilt at every draw because drawContours empties the
        // vertex and triangle lists when it ends.
        triangulate();

        // Use actual area, not the one on the bounds
        Rectangle projectionArea = chart().projector().getProjectionArea();
        // Clipping uses the chart projector's full area, while drawMarkers places markers through
        // the narrowed area from getProjector.
        g.clipRect(projectionArea.x, projectionArea.y, projectionArea.width, projectionArea.height);

        /* and finally do the drawing */
        drawContours(g);

        // Markers index the matrix of a surface model; a series built on a 3D model has none.
        if (markers != null && surfaceModel != null) drawMarkers(g);

    }

    /* Contour maps */

    private void drawContours(Graphics g) {

        // Each triangle is walked band by band from its lowest vertex upward. A band polygon
        // starts with the points carried over from the band below and takes every vertex that lies
        // below the band's upper level. Two points interpolated on the triangle's edges at that
        // level then close it, and the segment between those two points is kept as a contour line.
        Projector projector = chart().projector();

        // Holds contour segments in normalized coordinates, collected over all triangles.
        ObjectArray outlines = new ObjectArray();

        Data3D threeDTrinagle[] = new Data3D[3];

        g.setColor(Color.black);

        // Triangle indices refer to the vertices list as triangulate leaves it, with the three
        // helper vertices already removed.
        for (int i = 0; i < this.triangles.size(); i++) {
            Triangle triangle = (Triangle) this.triangles.elementAt(i);

            threeDTrinagle[0] = (Data3D) vertices.elementAt(triangle.vertex1);
            threeDTrinagle[1] = (Data3D) vertices.elementAt(triangle.vertex2);
            threeDTrinagle[2] = (Data3D) vertices.elementAt(triangle.vertex3);

            /* discarding triangles which are completely outside of chart area */
            if (threeDTrinagle[0].x < 0 && threeDTrinagle[1].x < 0 && threeDTrinagle[2].x < 0) {
                continue;
            }
            if (threeDTrinagle[0].x > 1 && threeDTrinagle[1].x > 1 && threeDTrinagle[2].x > 1) {
                continue;
            }
            if (threeDTrinagle[0].y < 0 && threeDTrinagle[1].y < 0 && threeDTrinagle[2].y < 0) {
                continue;
            }
            if (threeDTrinagle[0].y > 1 && threeDTrinagle[1].y > 1 && threeDTrinagle[2].y > 1) {
                continue;
            }


            /* sorting out points using levels */
            for (int z = 0; z < threeDTrinagle.length - 1; z++) {
                // Sorts the three vertices by ascending level, so index 0 is the lowest and index
                // 2 the highest.
                for (int j = z; j < threeDTrinagle.length; j++) {
                    if (threeDTrinagle[j].level < threeDTrinagle[z].level) {
                        Data3D dummy = threeDTrinagle[j];
                        threeDTrinagle[j] = threeDTrinagle[z];
                        threeDTrinagle[z] = dummy;
                    }
                }
            }

            int counter = 0;
            // A band polygon has at most five points: two carried over from the band below, the
            // middle vertex and two cut points. The first band has at most four, and a band
            // holding the whole triangle has three.
            Data3D poligonOnTriangle[] = new Data3D[5];

            poligonOnTriangle[counter] = threeDTrinagle[0];
            counter++;

            /* index of the next triangle point to be taken into the polygon */
            int next = 1;

            // next is the index of the first vertex not yet taken, and the walk ends once the
            // highest vertex has joined a polygon. When z passes the last level, every test below
            // treats the next vertex as lying below, so the top band takes all remaining vertices
            // and the loop ends.
            for (int z = 0; next < 3; z++) {
                // poligonOnTriangle[0] is the lowest vertex in the first band and a cut point at
                // the previous level afterwards; when it is not below level z, no part of the
                // triangle lies in band z and that band is skipped. With levels 0.1, 0.3 and 0.5
                // and a lowest vertex at 0.4, z 0 and 1 are skipped and band 2 is drawn first.
                if (z >= contourLevels.length || poligonOnTriangle[0].level < contourLevels[z]) {
                    /* translating triangle points to polygon */

                    if (z >= contourLevels.length || threeDTrinagle[next].level < contourLevels[z]) {
                        // The next vertex lies below level z, so it becomes a corner of this band.
                        poligonOnTriangle[counter] = threeDTrinagle[next];
                        counter++;
                        next++;

                        if (next < 3) {
                            // When the top vertex is below the level as well, the band holds the
                            // whole rest of the triangle and no cut is made.
                            if (z >= contourLevels.length || threeDTrinagle[next].level < contourLevels[z]) {
                                poligonOnTriangle[counter] = threeDTrinagle[next];
                                counter++;
                                next++;
                            } else {
                                // Cut point on the edge from the middle vertex to the top vertex
                                // at level L, found as p + (q - p) * |(p.level - L) / (q.level -
                                // p.level)|. A p at x 0 with level 0.1, a q at x 1 with level 0.5
                                // and L 0.3 give a factor of 0.5 and x 0.5.
                                poligonOnTriangle[counter] = new Data3D(poligonOnTriangle[counter - 1].x + (threeDTrinagle[next].x - poligonOnTriangle[counter - 1].x) * Math.abs((poligonOnTriangle[counter - 1].level - contourLevels[z]) / (threeDTrinagle[next].level - poligonOnTriangle[counter - 1].level)),
                                        poligonOnTriangle[counter - 1].y + (threeDTrinagle[next].y - poligonOnTriangle[counter - 1].y) * Math.abs((poligonOnTriangle[counter - 1].level - contourLevels[z]) / (threeDTrinagle[next].level - poligonOnTriangle[counter - 1].level)),
                                        contourLevels[z]);
                                counter++;
                                // The second cut point lies on the edge from poligonOnTriangle[0]
                                // to the top vertex; in every band poligonOnTriangle[0] lies on
                                // the long edge from the lowest to the highest vertex.
                                poligonOnTriangle[counter] = new Data3D(poligonOnTriangle[0].x + (threeDTrinagle[next].x - poligonOnTriangle[0].x) * Math.abs((poligonOnTriangle[0].level - contourLevels[z]) / (threeDTrinagle[next].level - poligonOnTriangle[0].level)),
                                        poligonOnTriangle[0].y + (threeDTrinagle[next].y - poligonOnTriangle[0].y) * Math.abs((poligonOnTriangle[0].level - contourLevels[z]) / (threeDTrinagle[next].level - poligonOnTriangle[0].level)),
                                        contourLevels[z]);
                                counter++;
                                // The segment between the two cut points is this band's contour
                                // line inside the triangle.
                                outlines.addElement(new Line2D(
                                        poligonOnTriangle[counter - 2].x, poligonOnTriangle[counter - 2].y,
                                        poligonOnTriangle[counter - 1].x, poligonOnTriangle[counter - 1].y));
                            }
                        }
                    } else {

                        // The next vertex is at or above level z, so the first cut lies on the
                        // edge from the last polygon point to that vertex.
                        poligonOnTriangle[counter] = new Data3D(poligonOnTriangle[counter - 1].x + (threeDTrinagle[next].x - poligonOnTriangle[counter - 1].x) * Math.abs((poligonOnTriangle[counter - 1].level - contourLevels[z]) / (threeDTrinagle[next].level - poligonOnTriangle[counter - 1].level)),
                                poligonOnTriangle[counter - 1].y + (threeDTrinagle[next].y - poligonOnTriangle[counter - 1].y) * Math.abs((poligonOnTriangle[counter - 1].level - contourLevels[z]) / (threeDTrinagle[next].level - poligonOnTriangle[counter - 1].level)),
                                contourLevels[z]);
                        counter++;
                        // The second cut always aims at the top vertex, which is index next + 1
                        // while next is 1 and index next once next is 2.
                        if (next + 1 < 3) {
                            poligonOnTriangle[counter] = new Data3D(poligonOnTriangle[0].x + (threeDTrinagle[next + 1].x - poligonOnTriangle[0].x) * Math.abs((poligonOnTriangle[0].level - contourLevels[z]) / (threeDTrinagle[next + 1].level - poligonOnTriangle[0].level)),
                                    poligonOnTriangle[0].y + (threeDTrinagle[next + 1].y - poligonOnTriangle[0].y) * Math.abs((poligonOnTriangle[0].level - contourLevels[z]) / (threeDTrinagle[next + 1].level - poligonOnTriangle[0].level)),
                                    contourLevels[z]);
                        } else {
                            poligonOnTriangle[counter] = new Data3D(poligonOnTriangle[0].x + (threeDTrinagle[next].x - poligonOnTriangle[0].x) * Math.abs((poligonOnTriangle[0].level - contourLevels[z]) / (threeDTrinagle[next].level - poligonOnTriangle[0].level)),
                                    poligonOnTriangle[0].y + (threeDTrinagle[next].y - poligonOnTriangle[0].y) * Math.abs((poligonOnTriangle[0].level - contourLevels[z]) / (threeDTrinagle[next].level - poligonOnTriangle[0].level)),
                                    contourLevels[z]);
                        }
                        counter++;
                        outlines.addElement(new Line2D(
                                poligonOnTriangle[counter - 2].x, poligonOnTriangle[counter - 2].y,
                                poligonOnTriangle[counter - 1].x, poligonOnTriangle[counter - 1].y));
                    }


                    /* overwriting poligonOnTriangle[0] and poligonOnTriangle[1] with the last two polygon points */

                    if (palette != null) {

                        // Points are projected with the chart projector; counter is between 3 and
                        // 5 here.
                        Polygon polygon = new Polygon();
                        for (int j = 0; j < counter; j++) {
                            Point point = projector.project(new Point2D(poligonOnTriangle[j].x, poligonOnTriangle[j].y));
                            polygon.addPoint(point.x, point.y);
                        }
                        // The band index z, counted from 0 below the lowest level, selects the
                        // fill colour.
                        g.setColor(palette[z]);
                        g.fillPolygon(polygon);
                    }
                    // The two cut points open the next band, with the cut on the long edge moved
                    // to index 0 so it stays the anchor for the next long-edge cut.
                    poligonOnTriangle[0] = poligonOnTriangle[counter - 1];
                    poligonOnTriangle[1] = poligonOnTriangle[counter - 2];
                    counter = 2;
                }
            }
        }

        // Lines are drawn after all fills, so no band fill covers them.
        if (this.outlineColor != null) {

            g.setColor(outlineColor);

            for (int j = 0; j < outlines.size(); j++) {

                Line2D line = (Line2D) outlines.elementAt(j);

                Point p1 = projector.project(new Point2D(line.x1, line.y1));
                Point p2 = projector.project(new Point2D(line.x2, line.y2));

                g.drawLine(p1.x, p1.y, p2.x, p2.y);

            }

        }

        // Because the lists are emptied here, the next draw has to call triangulate again, as draw
        // does.
        vertices.removeAllElements();
        triangles.removeAllElements();
        outlines.removeAllElements();

    }


    /**
     * Filled by collectVertices, extended with three helper vertices during triangulate, and read
     * by index in drawContours.
     */
    private ObjectArray vertices = new ObjectArray();
    private ObjectArray triangles = new ObjectArray();
    /**
     * View range of the scrollable axis mappers, set by collectVertices for a surface model and
     * used by drawMarkers to rescale marker positions; the defaults of 0 and 1 mean no rescaling.
     */
    double viewXMax = 1.0;
    double viewYMax = 1.0;
    double viewXMin = 0.0;
    double viewYMin = 0.0;

    /**
     * Relies on the vertices being sorted by ascending x, as collectVertices leaves them, for the
     * completion test below. A single vertex gives no triangles, since its helper triangle
     * collapses to one point and is removed at the end.
     */
    private void triangulate() {
        collectVertices();
        triangles.removeAllElements();
        if (vertices.size() == 0) {
            return;
        }

        /* Using Bowyer-Watson algorythm */
        ObjectArray circumcircleInfo = new ObjectArray();
        // circumcircleInfo runs parallel to triangles: entry j turns true once triangle j is known
        // to be final, and both lists are inserted into and removed from together to keep their
        // indices aligned. edges gathers the edges of the triangles removed for the current point.
        ObjectArray edges = new ObjectArray();

        double minX = ((Data3D) vertices.elementAt(0)).x;
        double minY = ((Data3D) vertices.elementAt(0)).y;
        double maxX = minX;
        double maxY = minY;


        for (int i = 1; i < vertices.size(); i++) {
            Data3D p = (Data3D) vertices.elementAt(i);
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }

        double dx = maxX - minX;
        double dy = maxY - minY;

        // The helper triangle is sized from the larger side of the bounding box; for points
        // spanning 0 to 1 in x and y, deltaMax is 1 and the corners are (-1.5, -0.5), (0.5, 2.5)
        // and (2.5, -0.5), which enclose the box.
        double deltaMax = (dx > dy) ? dx : dy;
        double midx = (maxX + minX) / 2;
        double midy = (maxY + minY) / 2;

        vertices.addElement(new Data3D(midx - 2 * deltaMax, midy - deltaMax, 0));
        vertices.addElement(new Data3D(midx, midy + 2 * deltaMax, 0));
        vertices.addElement(new Data3D(midx + 2 * deltaMax, midy - deltaMax, 0));

        // The start is one triangle over the three helper vertices, not yet final.
        triangles.addElement(new Triangle(vertices.size() - 3, vertices.size() - 2, vertices.size() - 1));
        circumcircleInfo.addElement(new Boolean(false));

        // Only the real points are inserted; the three helper vertices sit at the last three
        // indices.
        for (int i = 0; i < vertices.size() - 3; i++) {
            double xi = ((Data3D) vertices.elementAt(i)).x;
            double yi = ((Data3D) vertices.elementAt(i)).y;

            edges.removeAllElements();

            for (int j = 0; j < triangles.size(); j++) {
                Triangle triangle = (Triangle) triangles.elementAt(j);
                // Final triangles are skipped without a circumcircle test.
                if (!((Boolean) circumcircleInfo.elementAt(j)).booleanValue()) {
                    boolean p = isPointInCircumcircle(xi, yi,
                            ((Data3D) vertices.elementAt(triangle.vertex1)).x, ((Data3D) vertices.elementAt(triangle.vertex1)).y,
                            ((Data3D) vertices.elementAt(triangle.vertex2)).x, ((Data3D) vertices.elementAt(triangle.vertex2)).y,
                            ((Data3D) vertices.elementAt(triangle.vertex3)).x, ((Data3D) vertices.elementAt(triangle.vertex3)).y);
                    // Points arrive in ascending x, so once the right edge of a circumcircle lies
                    // left of the current point, no later point can fall inside it and the
                    // triangle is marked final.
                    if (circumCircleX + circumCircleR < xi) {
                        circumcircleInfo.removeElementAt(j);
                        circumcircleInfo.insertElementAt(new Boolean(true), j);
                    }
                    // A triangle whose circumcircle holds the point is removed and its edges are
                    // kept; j-- makes the loop test the triangle that moved into slot j.
                    if (p) {
                        edges.addElement(new Edge(triangle.vertex1, triangle.vertex2));
                        edges.addElement(new Edge(triangle.vertex2, triangle.vertex3));
                        edges.addElement(new Edge(triangle.vertex3, triangle.vertex1));
                        triangles.removeElementAt(j);
                        circumcircleInfo.removeElementAt(j);
                        j--;
                        continue;
                    }
                }
            }

            // An edge shared by two removed triangles appears twice, in either direction; both
            // copies are marked -1, so only the boundary of the removed region remains.
            for (int j = 0; j < edges.size() - 1; j++) {
                Edge e1 = (Edge) edges.elementAt(j);
                for (int k = j + 1; k < edges.size(); k++) {
                    Edge e2 = (Edge) edges.elementAt(k);
                    if (e1.from == e2.to && e1.to == e2.from) {
                        e1.from = -1;
                        e1.to = -1;
                        e2.from = -1;
                        e2.to = -1;
                        continue;
                    }
                    if (e1.from == e2.from && e1.to == e2.to) {
                        e1.from = -1;
                        e1.to = -1;
                        e2.from = -1;
                        e2.to = -1;
                        continue;
                    }
                }
            }

            for (int j = 0; j < edges.size(); j++) {
                Edge e = (Edge) edges.elementAt(j);
                if (e.from == -1 || e.to == -1) {
                    continue;
                }
                // Each boundary edge is joined to the new point i to form a new triangle.
                triangles.addElement(new Triangle(e.from, e.to, i));
                circumcircleInfo.addElement(new Boolean(false));
            }
        }

        // The three helper vertices are removed from the end; a triangle that still uses one of
        // them now holds an index past the last real vertex and is dropped below.
        vertices.removeElementAt(vertices.size() - 1);
        vertices.removeElementAt(vertices.size() - 1);
        vertices.removeElementAt(vertices.size() - 1);
        circumcircleInfo.removeAllElements();
        edges.removeAllElements();

        for (int i = 0; i < triangles.size(); i++) {
            Triangle t = (Triangle) triangles.elementAt(i);
            // i-- revisits the slot that the next triangle moved into after the removal.
            if (t.vertex1 > vertices.size() - 1 || t.vertex2 > vertices.size() - 1 || t.vertex3 > vertices.size() - 1) {
                triangles.removeElementAt(i);
                i--;
            }
        }

    }

    /**
     * Rebuilds vertices with x and y in normalized chart coordinates and the level from zMapper.
     * It then removes points that share both x and y, and sorts the rest by ascending x for
     * triangulate.
     */
    private void collectVertices() {

        vertices.removeAllElements();

        if (surfaceModel != null) {
            // The view range is reset to 0 and 1 on each call, so it follows the current mappers.
            viewXMax = 1.0;
            viewYMax = 1.0;
            viewXMin = 0.0;
            viewYMin = 0.0;
            if (xMapper != null && xMapper instanceof ScrollableAxisMapper) {
                viewXMax = ((ScrollableAxisMapper) xMapper).getViewRange().getMaximum();
                viewXMin = ((ScrollableAxisMapper) xMapper).getViewRange().getMinimum();
            }
            if (yMapper != null && yMapper instanceof ScrollableAxisMapper) {
                viewYMax = ((ScrollableAxisMapper) yMapper).getViewRange().getMaximum();
                viewYMin = ((ScrollableAxisMapper) yMapper).getViewRange().getMinimum();
            }
            for (int i = 0; i < surfaceModel.getXGridWidth(); i++) {
                for (int j = 0; j < surfaceModel.getYGridWidth(); j++) {
                    // Cells whose value is null add no vertex; the level itself is read through
                    // getZValueAt.
                    if (surfaceModel.getValueAt(i, j) != null) {
                        if (xMapper != null && yMapper != null) {
                            // With a view range, x becomes (i / (width - 1) - viewXMin) /
                            // (viewXMax - viewXMin). Width 5, i 2 and a view of 0.25 to 0.75 give
                            // 0.5, while i 4 gives 1.5, outside the view; drawContours drops
                            // triangles lying wholly outside 0 to 1.
                            vertices.addElement(new Data3D((((double) i / (surfaceModel.getXGridWidth() - 1.0)) - viewXMin) / (viewXMax - viewXMin), (((double) j / (surfaceModel.getYGridWidth() - 1.0)) - viewYMin) / (viewYMax - viewYMin), zMapper.map(surfaceModel.getZValueAt(i, j))));
                        } else {
                            // Without both mappers, cell (i, j) sits at i / (XGridWidth - 1) and j
                            // / (YGridWidth - 1), so the grid spans 0 to 1.
                            vertices.addElement(new Data3D((double) i / (surfaceModel.getXGridWidth() - 1.0), (double) j / (surfaceModel.getYGridWidth() - 1.0), zMapper.map(surfaceModel.getZValueAt(i, j))));
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < model.getValueCount(); i++) {
                // A point is skipped when any of its three values is null, so no null goes to the
                // mappers.
                if (model.getXValueAt(i) == null || model.getYValueAt(i) == null || model.getZValueAt(i) == null) {
                    continue;
                }
                // Each point is mapped by the axis mappers straight into the normalized scale that
                // the projector takes.
                vertices.addElement(new Data3D(xMapper.map(model.getXValueAt(i)), yMapper.map(model.getYValueAt(i)), zMapper.map(model.getZValueAt(i))));
            }
        }

        /* discarding duplicates */
        for (int i = 0; i < vertices.size() - 1; i++) {
            // Among points with the same x and y, the first one decides the level and later ones
            // are removed; j-- rechecks the slot that the removal refilled.
            Data3D p = (Data3D) vertices.elementAt(i);
            for (int j = i + 1; j < vertices.size(); j++) {
                Data3D pt = (Data3D) vertices.elementAt(j);
                if (p.x == pt.x && p.y == pt.y) {
                    vertices.removeElementAt(j);
                    j--;
                }
            }
        }

        /* sorting points ascending by x */
        for (int i = 0; i < vertices.size() - 1; i++) {
            for (int j = i + 1; j < vertices.size(); j++) {
                // The ascending x order is needed by the completion test in triangulate.
                if (((Data3D) vertices.elementAt(j)).x < ((Data3D) vertices.elementAt(i)).x) {

                    Object o = vertices.elementAt(i);

                    /* Swap; after removing element i the element j sits at j - 1 */
                    vertices.removeElementAt(i);
                    vertices.insertElementAt(vertices.elementAt(j - 1), i);
                    vertices.removeElementAt(j);
                    vertices.insertElementAt(o, j);

                }
            }
        }

    }

    /**
     * Centre and radius of the circumcircle computed last, written by isPointInCircumcircle and
     * read back by triangulate right after each call.
     */
    private double circumCircleX, circumCircleY, circumCircleR;
    /**
     * Differences in y below this amount are treated as equal, so no bisector slope is computed
     * from a near-zero difference.
     */
    private final double tolarance = 0.0001;

    /**
     * Finds the circumcentre as the crossing of the perpendicular bisectors of edges 1-2 and 2-3,
     * takes the radius as the distance to vertex 2, and reports whether (xi, yi) lies inside or on
     * that circle. For (0, 0), (2, 0) and (0, 2) the centre is (1, 1) and the radius is the square
     * root of 2, so (1, 2) lies inside.
     */
    private boolean isPointInCircumcircle(double xi, double yi, double x1, double y1, double x2, double y2, double x3, double y3) {
        // Three equal y values put the points on one horizontal line, where no circle is found and
        // the point counts as outside.
        if (Math.abs(y1 - y2) < tolarance && Math.abs(y2 - y3) < tolarance) {
            return false;
        } else if (Math.abs(y2 - y1) < tolarance) {
            // Edge 1-2 is horizontal, so its bisector is the vertical line x = (x1 + x2) / 2, and
            // the centre lies where the bisector of edge 2-3, with slope m2, crosses it.
            double mid21x, mid21y, mid32x, mid32y, m2;
            m2 = -(x3 - x2) / (y3 - y2);
            mid21x = (x2 + x3) / 2;
            mid21y = (y2 + y3) / 2;
            mid32x = (x2 + x1) / 2;
            mid32y = m2 * (mid32x - mid21x) + mid21y;
            circumCircleX = mid32x;
            circumCircleY = mid32y;
        } else if (Math.abs(y3 - y2) < tolarance) {
            double mid21x, mid21y, mid32x, mid32y, m1;
            m1 = -(x2 - x1) / (y2 - y1);
            mid21x = (x1 + x2) / 2;
            mid21y = (y1 + y2) / 2;
            mid32x = (x3 + x2) / 2;
            mid32y = m1 * (mid32x - mid21x) + mid21y;
            circumCircleX = mid32x;
            circumCircleY = mid32y;
        } else {
            double mid21x, mid21y, mid32x, mid32y;
            double m1, m2;
            // m1 and m2 are the slopes of the two bisectors, each the negative reciprocal of its
            // edge's slope.
            m1 = -(x2 - x1) / (y2 - y1);
            m2 = -(x3 - x2) / (y3 - y2);
            mid21x = (x1 + x2) / 2;
            mid32x = (x2 + x3) / 2;
            mid21y = (y1 + y2) / 2;
            mid32y = (y2 + y3) / 2;
            // Solves m1 (x - mid21x) + mid21y = m2 (x - mid32x) + mid32y for x.
            circumCircleX = (((m1 * mid21x) - (m2 * mid32x) + mid32y - mid21y) / (m1 - m2));
            circumCircleY = m1 * (circumCircleX - mid21x) + mid21y;
        }
        double dx = x2 - circumCircleX;
        double dy = y2 - circumCircleY;
        double radiusSquared = dx * dx + dy * dy;
        circumCircleR = Math.sqrt(radiusSquared);
        dx = xi - circumCircleX;
        dy = yi - circumCircleY;
        double distPointToCenter = dx * dx + dy * dy;
        // A point lying on the circle counts as inside.
        if (distPointToCenter <= radiusSquared) {
            return true;
        }
        return false;
    }

    /**
     * Contour segment between two cut points, in normalized coordinates.
     */
    private class Line2D {
        public double x1, x2, y1, y2;

        public Line2D(double px1, double py1, double px2, double py2) {
            x1 = px1;
            y1 = py1;
            x2 = px2;
            y2 = py2;
        }
    }

    private class Triangle {
        public int vertex1, vertex2, vertex3;

        public Triangle(int vertex1, int vertex2, int vertex3) {
            this.vertex1 = vertex1;
            this.vertex2 = vertex2;
            this.vertex3 = vertex3;
        }
    }

    /**
     * Directed edge between two vertex indices; triangulate sets both ends to -1 to drop a shared
     * edge.
     */
    private class Edge {
        public int from, to;

        public Edge(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Vertex with normalized x and y and its level from zMapper; cut points carry the contour
     * level as their level.
     */
    private class Data3D {
        public double x, y, level;

        public Data3D(double x, double y, double level) {
            this.x = x;
            this.y = y;
            this.level = level;
        }
    }


    /**
     * Creates a marker entity.
     *
     * @param index marker index
     */
    private ChartEntity createMarkerEntity(final int index) {

        // Builds the entity for one marker index; drawMarkers gives it to the marker and maps it
        // into the hotspot map.
        return new IndexedChartElementEntity(this, this.markers, index) {

            // Returns null for a marker without grid indices; otherwise it maps the surface
            // model's x and y values at that cell directly, without the view rescaling that
            // drawMarkers applies.
            public NormalizedPoint getNormalizedPoint() {
                if (ContourMap.this.markers.getXValueAt(getIndex()) == null ||
                        ContourMap.this.markers.getYValueAt(getIndex()) == null) return null;
                int x_index = ((Integer) (ContourMap.this.markers.getXValueAt(getIndex()))).intValue();
                int y_index = ((Integer) (ContourMap.this.markers.getYValueAt(getIndex()))).intValue();

                return ContourMap.this.mapper.map(
                        ((Double) ContourMap.this.surfaceModel.getXValueAt(x_index, y_index)).doubleValue(),
                        ((Double) ContourMap.this.surfaceModel.getYValueAt(x_index, y_index)).doubleValue());

            }

            public String getShortDescription() {
                // The label comes from the 3D model when that model carries annotations; otherwise
                // the marker's index names it.
                if (ContourMap.this.model instanceof ChartDataModelAnnotations) {
                    return ((ChartDataModelAnnotations) ContourMap.this.model).getLabelAt(getIndex());
                }
                return "Marker " + getIndex();
            }

            // The fallback description lists the marker's grid indices.
            public String getDescription() {
                if (ContourMap.this.model instanceof ChartDataModelAnnotations) {
                    return ((ChartDataModelAnnotations) ContourMap.this.model).getDescriptionAt(getIndex());
                }
                /* automatic preset description */
                return "Matrix values: " +
                        "x=" + ((Integer) (ContourMap.this.markers.getXValueAt(getIndex()))).intValue() +
                        "; y=" + ((Integer) (ContourMap.this.markers.getYValueAt(getIndex()))).intValue();
            }
        };
    }


    /**
     * Draws the markers and maps their bounding boxes to the hotspot map.
     */
    private void drawMarkers(Graphics g) {

        /* draw markers */
        Marker marker = (Marker) style.getObject("marker");

        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

        HotSpotMap hsm = chart().container().getHotSpotMap();

        // The narrowed projector places the markers and supplies the clip for hotspot boxes, so
        // markers follow the y mapper's projection range.
        Projector projector = getProjector();
        Rectangle clip = projector.getProjectionArea();
        /* reused to hold the position of each marker */
        NormalizedPoint point = mapper.map(0.0, 0.0);

        for (int i = 0, max = markers.getValueCount(); i < max; i++) {

            int x_index;
            int y_index;

            // Markers with null indices are skipped, and so are markers whose values are not
            // Integer, since the cast then throws a ClassCastException that the catch below
            // handles.
            try {
                if (markers.getXValueAt(i) == null || markers.getYValueAt(i) == null) {
                    continue;
                }
                x_index = ((Integer) (markers.getXValueAt(i))).intValue();
                y_index = ((Integer) (markers.getYValueAt(i))).intValue();

            } catch (RuntimeException exc) {
                continue;

            }

            /* using normalized coordinates */
            double rX = (((Double) (surfaceModel.getXValueAt(x_index, y_index))).doubleValue() - viewXMin) / (viewXMax - viewXMin);
            // Marker x and y are the surface model's values at the cell, rescaled by the view
            // range from collectVertices; with a view of 0.25 to 0.75, a value of 0.5 stays 0.5
            // and a value of 0.9 gives 1.3, which is skipped.
            double rY = (((Double) (surfaceModel.getYValueAt(x_index, y_index))).doubleValue() - viewYMin) / (viewYMax - viewYMin);

            /* skip markers outside the visible range */
            if (!(rX >= 0.0d && rX <= 1.0d)) {
                // NaN fails these tests as well, so such markers are skipped.
                continue;
            }
            if (!(rY >= 0.0d && rY <= 1.0d)) {
                continue;
            }

            // Writes into the reused point instead of creating one per marker.
            mapper.map(rX, rY, point);

            /* location */
            marker.setLocation(projector, point);

            ChartEntity entity = createMarkerEntity(i);
            marker.setEntity(entity);

            Rectangle box;

            if (marker instanceof SimpleMarkerBase) {

                /* get marker colors */
                Color fill = ((SimpleMarkerBase) marker).getFillColor();
                // The colours are saved so that a selected marker's focus colours do not carry
                // over to the next marker.
                Color outline = ((SimpleMarkerBase) marker).getOutlineColor();

                /* selection */
                if (style.getFlag(i + "", "selection") == 1) {
                    ((SimpleMarkerBase) marker).setFillColor(style.getBackground("focus"));
                    ((SimpleMarkerBase) marker).setOutlineColor(style.getForeground("focus"));
                    Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
                }

                /* prepare for bounding box probe */
                marker.prepare(g);
                // prepare has to run before draw and before getBounds, whose box is mapped below.
                marker.draw(g);

                /* restore colors and stroke */
                ((SimpleMarkerBase) marker).setFillColor(fill);
                ((SimpleMarkerBase) marker).setOutlineColor(outline);
                // The stroke is reset to null after every SimpleMarkerBase, whether or not
                // selection changed it.
                Graphics2DFallback.strategy.setStroke(g, null);

            } else {

                /* prepare for bounding box probe */
                marker.prepare(g);
                marker.draw(g);

            }

            // In draft mode markers are drawn but get no hotspots.
            if (!chart().isDraftMode()) {
                /* bbox (intesect it with the actual projection area) */
                box = marker.getBounds();
                // The box is cut to the narrowed projection area, so a hotspot does not reach past
                // the plot.
                hsm.mapEntity(entity, clip.intersection(box));

                // explicit mapping of the marker's point
                hsm.mapEntity(entity, projector.project(point));

            }

            // The same marker object draws every point, so it is reset after each one.
            marker.reset();
        }

    }

}
