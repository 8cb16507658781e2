/*
 * Renders a 2D series as a polyline through its data points, optionally filled down to a baseline
 * or, when stacked on another series, down to that series' top. draw clears the hot-spot and clip
 * records and calls drawLine, which walks the points in increasing normalized x, starts a new
 * polygon after a null value, cuts segments at the plot edges and records each projected point in
 * clipList by data index. handleDataModelChangeEvent later uses those recorded rectangles to
 * repaint only the changed region. Markers are drawn in a separate pass: activated series attached
 * to a chart are registered in one static manager shared by all instances, and drawMarkers paints
 * the markers of those belonging to a given chart.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Chart;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.IndexedDataModelChangeEvent;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.LegendLineSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;

/**
 * Implements line chart type with advanced stacking support
 */

public class ConnectedSeries extends ScatterSeries {

    /**
     * Basic line.
     * Line starting and ending points correspond to data points.
     */
    public static final int DIRECT_LINE = 0;

    /**
     * Roundup line.
     * Line starting point is situated on the same axis line as the starting point of data
     * and line ending point is situated on the same axis line as the ending point of data.
     */
    public static final int STEPPED_LINE = 1;


    /**
     * Holds DIRECT_LINE or STEPPED_LINE only, because setLineType ignores any other value.
     */
    private int lineType = DIRECT_LINE;
    /**
     * Data value that an unstacked fill extends to; drawLine maps it through yMapper and clamps
     * the result to 0..1.
     */
    protected Object fillBaseline = new Double(0.0);


    /**
     * Shared by every ConnectedSeries instance, so drawAll filters the registered series by chart
     * at draw time.
     */
    private static final ConnectedSeriesManager manager = new ConnectedSeriesManager();

    /**
     * Creates line series
     */
    public ConnectedSeries(ChartDataModel2D model,
                           PlaneMapper mapper, AxisMapper xMapper,
                           AxisMapper yMapper) {
        super(model, mapper, xMapper, yMapper);
        style.setTag("connected2D");
    }

    public ConnectedSeries(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
        super(model, xAxis, yAxis);
        style.setTag("connected2D");
    }

    public LegendSymbol createLegendSymbol() {
        LegendSymbol s = new LegendLineSymbol(style);
        s.setReferencedEntity(this);
        return s;
    }

    public void setFillColor(Color fillColor) {
        style.setColor("fill", fillColor);
    }

    public void setFillComposite(Composite composite) {
        style.setComposite(composite);
    }

    public void setStroke(Stroke stroke) {
        style.setStroke(stroke);
    }

    /**
     * Any value other than the two constants leaves the current line type unchanged.
     */
    public void setLineType(int lineType) {
        if (lineType == DIRECT_LINE || lineType == STEPPED_LINE) {
            this.lineType = lineType;
        }
    }

    /**
     * Baseline is value under which the series fill area extends.
     * Default baseline is 0
     */
    public void setFillBaseline(Object fillBaseline) {
        this.fillBaseline = fillBaseline;
    }

    public int getLineType() {
        return lineType;
    }

    public Object getFillBaseline() {
        return fillBaseline;
    }

    /**
     * Builds one screen polygon per run of non-null points, plus a base polygon per run when
     * stacked, then fills and strokes each run. Points left of x = 0 are not added but still
     * become the previous point, so the first visible segment can be cut at 0. The first point
     * past x = 1 is cut at 1 and ends the loop.
     */
    protected void drawLine(java.awt.Graphics g) {

        Projector p = getProjector();
        if (chart().projector() instanceof Projector2D) {
            Rectangle r = p.getProjectionArea();
            // Clips to the projection area without its first pixel row and column.
            g.clipRect(r.x + 1, r.y + 1, r.width - 1, r.height - 1);
        }

        int n = model.getValueCount();
        if (n == 0) return;
        // For falling x the indices are read in reverse, so each polygon is built left to right
        // and the edge cuts can assume increasing x.
        boolean descendingOrder = isDescendingX();

        double[] startXpos = new double[n];
        double[] endXpos = new double[n];
        int i, currentPolygon = 0;
        // A new polygon is started only after a null follows a non-empty run, so its index stays
        // below n.
        Polygon polygon[] = new Polygon[n];

        boolean stacked = (getStackOnSeries() != null);

        Polygon basePolygon[] = new Polygon[0];
        if (stacked) {
            basePolygon = new Polygon[n];
        }

        // y0 and y0Offset hold the previous point's stacked top and base in normalized units;
        // endXpos holds that point's x.
        double y0 = 0.0;
        double y0Offset = 0.0;

        NormalizedPoint np = mapper.map(0.0, 0.0);
        Point clientPoint = new Point();

        boolean anyPointDrawn = false;
        polygon[currentPolygon] = new Polygon();
        if (stacked) {
            basePolygon[currentPolygon] = new Polygon();
        }
        startXpos[currentPolygon] = 0.0;
        endXpos[currentPolygon] = 0.0;

        StackedMarkerPosition smp = new StackedMarkerPosition();

        for (i = 0; i < n; i++) {

            int k = descendingOrder ? (n - i - 1) : i;
            if ((model.getXValueAt(k) == null) || (model.getYValueAt(k) == null)) {
                // With null values shown, a null ends a non-empty run and starts a fresh polygon,
                // and clearing anyPointDrawn stops the next point interpolating across the gap.
                // Otherwise the null is skipped and its neighbours are joined.
                if (getShowNullValues()) {
                    anyPointDrawn = false;
                    if (polygon[currentPolygon].npoints != 0) {
                        currentPolygon++;
                        polygon[currentPolygon] = new Polygon();
                        if (stacked) {
                            basePolygon[currentPolygon] = new Polygon();
                        }
                        startXpos[currentPolygon] = 0.0;
                        endXpos[currentPolygon] = 0.0;
                    }
                }
                continue;
            }
            double x1 = xMapper.map(model.getXValueAt(k));
            computeStackPosition(k, smp);

            // Top of this point after stacking; subtracting this series' own mapped height gives
            // the base below it.
            double y1 = smp.getCurrentValue();
            double y0Temp = y1;
            // base level of the stacked area below this point
            double y1Offset = y1 - mapYOffset(model.getYValueAt(k));

            // Deal with left side truncation
            if ((x1 >= 0.0) && (polygon[currentPolygon].npoints == 0)) {
                // Start of this run's fill; it is moved to 0 below when the segment arrives from a
                // point left of the plot.
                startXpos[currentPolygon] = x1;
                if (anyPointDrawn) {
                    double x = 0.0;
                    // Linear interpolation at x = 0: with the previous point at x -0.5, y 0.2 and
                    // this point at x 0.5, y 0.6, y = 0.4 / 1.0 * 0.5 + 0.2 = 0.4.
                    double y = (y1 - y0) / (x1 - endXpos[currentPolygon]) * (x - endXpos[currentPolygon]) + y0;
                    if (lineType == STEPPED_LINE) {
                        // A stepped line stays at the previous height until the new x, so the cut
                        // point keeps y0.
                        y = y0;
                    }
                    startXpos[currentPolygon] = x;
                    p.project(mapper.map(x, y, np), clientPoint);
                    polygon[currentPolygon].addPoint(clientPoint.x, clientPoint.y);
                    // Stored under the previous data index, as the cut point lies on the segment
                    // that arrives from it.
                    clipList.add(i - 1, new Rectangle(clientPoint));

                    if (stacked) {
                        double yOffset = (y1Offset - y0Offset) / (x1 - endXpos[currentPolygon]) * (x - endXpos[currentPolygon]) + y0Offset;
                        p.project(mapper.map(x, yOffset, np), clientPoint);
                        basePolygon[currentPolygon].addPoint(clientPoint.x, clientPoint.y);
                        clipList.add(i - 1, new Rectangle(clientPoint));
                    }
                }
            }

            // Deal with right side truncation
            if (x1 > 1.0) {
                // Cuts the segment at x = 1 with the same interpolation. A point that is also the
                // run's first visible one gets a cut at 0 above and one here. Nothing further
                // right can be drawn, so the loop stops.
                double x = 1.0;
                double y = (y1 - y0) / (x1 - endXpos[currentPolygon]) * (x - endXpos[currentPolygon]) + y0;
                if (lineType == STEPPED_LINE) {
                    y = y0;
                }
                p.project(mapper.map(x, y, np), clientPoint);
                polygon[currentPolygon].addPoint(clientPoint.x, clientPoint.y);
                clipList.add(i, new Rectangle(clientPoint));

                if (stacked) {
                    double yOffset = (y1Offset - y0Offset) / (x1 - endXpos[currentPolygon]) * (x - endXpos[currentPolygon]) + y0Offset;
                    p.project(mapper.map(x, yOffset, np), clientPoint);
                    basePolygon[currentPolygon].addPoint(clientPoint.x, clientPoint.y);
                    clipList.add(i - 1, new Rectangle(clientPoint));
                }

                // Ends the fill's baseline closure at the right edge rather than at the off-plot
                // point.
                endXpos[currentPolygon] = x;

                break;
            }

            if (x1 >= 0.0) {
                // A stepped line first moves horizontally at the previous height to the new x,
                // then vertically to the new value; a run's first point has no step.
                if ((lineType == STEPPED_LINE) && (polygon[currentPolygon].npoints > 0)) {
                    p.project(mapper.map(x1, y0, np), clientPoint);
                    polygon[currentPolygon].addPoint(clientPoint.x, clientPoint.y);
                    if (stacked) {
                        p.project(mapper.map(x1, y0Offset, np), clientPoint);
                        basePolygon[currentPolygon].addPoint(clientPoint.x, clientPoint.y);
                    }
                }
                p.project(mapper.map(x1, y1, np), clientPoint);
                polygon[currentPolygon].addPoint(clientPoint.x, clientPoint.y);
                clipList.add(i, new Rectangle(clientPoint));
                if (stacked) {
                    p.project(mapper.map(x1, y1Offset, np), clientPoint);
                    basePolygon[currentPolygon].addPoint(clientPoint.x, clientPoint.y);
                    clipList.add(i, new Rectangle(clientPoint));
                }
            }

            // Set for every processed point, including ones left of the plot, so the next visible
            // point can interpolate from it.
            anyPointDrawn = true;

            endXpos[currentPolygon] = x1;
            y0 = y0Temp;
            y0Offset = y1Offset;
        }


        // Turns the last polygon index into a count; an empty trailing polygon is skipped below.
        currentPolygon++;

        Color fillColor = style.getColor("fill");

        for (i = 0; i < currentPolygon; i++) {
            if (polygon[i].npoints == 0) continue;

            if (fillColor != null) {
                // Copied so the fill closure does not alter the polygon later stroked as the line.
                Polygon p1 = new Polygon(polygon[i].xpoints, polygon[i].ypoints, polygon[i].npoints);
                if (stacked == false) {
                    // Baseline clamped to the plot: a mapped value of -0.2 becomes 0, one of 1.3
                    // becomes 1.
                    double ny1 = Math.max(Math.min(yMapper.map(fillBaseline), 1.0), 0.0);
                    p.project(mapper.map(endXpos[i], ny1, np), clientPoint);
                    p1.addPoint(clientPoint.x, clientPoint.y);
                    p.project(mapper.map(startXpos[i], ny1, np), clientPoint);
                    p1.addPoint(clientPoint.x, clientPoint.y);
                } else {
                    // Base points appended in reverse so the outline runs along the top left to
                    // right and back along the base right to left.
                    for (int k = basePolygon[i].npoints - 1; k >= 0; k--) {
                        p1.addPoint(basePolygon[i].xpoints[k], basePolygon[i].ypoints[k]);
                    }
                }
                Graphics2DFallback.strategy.setComposite(g, style.getComposite());
                g.setColor(fillColor);
                g.fillPolygon(p1);
                // Composite reset so the outline stroked below is not drawn with the fill's
                // composite.
                Graphics2DFallback.strategy.setComposite(g, null);
            }

            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
            g.setColor(style.getForeground());
            // Stroked after the fill so the line stays on top of it.
            g.drawPolyline(polygon[i].xpoints, polygon[i].ypoints, polygon[i].npoints);
            Graphics2DFallback.strategy.setStroke(g, null);
        }

    }

    /**
     * For log and math mappers the mapped position of zeroDouble is subtracted, giving this
     * value's height above zero; other mappers return the mapped value itself.
     */
    private double mapYOffset(Object y) {
        double offset = 0.0;

        if ((yMapper instanceof LogAxisMapper) ||
                (yMapper instanceof MathAxisMapper) ||
                (yMapper instanceof ScrollableMathAxisMapper)) {
            double zero = yMapper.map(zeroDouble);
            offset += yMapper.map(y) - zero;
        } else {
            offset += yMapper.map(y);
        }
        return offset;
    }

    /**
     * Compares the mapped x of the first and last non-null values; if every x is null both stay 0
     * and the result is false.
     */
    private boolean isDescendingX() {
        int n = model.getValueCount();
        if (n == 0) return false;

        double x0 = 0.0;
        double x1 = 0.0;

        for (int i = 0; i < n; i++) {
            if (model.getXValueAt(i) == null) continue;
            x0 = xMapper.map(model.getXValueAt(i));
            break;
        }

        for (int i = n - 1; i > -1; i--) {
            if (model.getXValueAt(i) == null) continue;
            x1 = xMapper.map(model.getXValueAt(i));
            break;
        }

        return x1 < x0;
    }

    /**
     * Index ranges are widened by one on each side because the segments joining the changed points
     * to their neighbours also move.
     */
    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent e) {
        if (e instanceof IndexedDataModelChangeEvent) {
            IndexedDataModelChangeEvent idme = (IndexedDataModelChangeEvent)e;
            switch (idme.getAction()) {
                case 1:
                    // Repaints the bounds computed for the inserted range, then opens matching
                    // slots in clipList.
                    repaint(computeBounds(idme.getFirstIndex() - 1, idme.getLastIndex() + 1));
                    clipList.insert(idme.getFirstIndex(), idme.getLastIndex());
                    break;

                case 2:
                    // Repaints the rectangles recorded at the last draw before those entries are
                    // dropped.
                    repaint(clipList.getBounds(idme.getFirstIndex() - 1, idme.getLastIndex() + 1));
                    clipList.remove(idme.getFirstIndex(), idme.getLastIndex());
                    break;

                case 3:
                    // Union of where the line was at the last draw and where computeBounds places
                    // it now.
                    Rectangle bounds = clipList.getBounds(idme.getFirstIndex() - 1, idme.getLastIndex() + 1);
                    bounds = unionBounds(bounds,
                            computeBounds(idme.getFirstIndex() - 1, idme.getLastIndex() + 1));
                    repaint(bounds);
                    break;

                default:
                    // Any other action, and any other event type below, repaints the whole series.
                    repaint();
                    break;
            }

        } else {
            repaint();
        }
    }

    protected void activate() {
        super.activate();
        // Listens to the model of the series this one stacks on, since its changes shift this
        // series' stacked positions.
        if (stackOnSeries != null) {
            ((ScatterSeries)stackOnSeries).model.addListener(refreshListener);
        }

        if (chart() != null) {
            // Registered only when attached to a chart, so drawMarkers reaches it only then.
            manager.register(this);
        }
    }

    protected void deactivate() {
        if (stackOnSeries != null) {
            ((ScatterSeries)stackOnSeries).model.removeListener(refreshListener);
        }
        manager.unregister(this);
        super.deactivate();
    }

    /**
     * Draws markers of every registered series whose chart equals the given chart.
     */
    public static void drawMarkers(Chart chart, Graphics g) {
        manager.drawAll(chart, g);
    }

    public void draw(Graphics g) {

        // Rendering hints set before drawing; draft mode then forces antialiasing off.
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

        if (chart().isDraftMode()) {
            Graphics2DFallback.strategy.setAntialiasing(g, false);
        }

        chart().container().getHotSpotMap().clearEntity(this);

        // drawLine records points afresh, so old rectangles are cleared first.
        clipList.clear();
        drawLine(g);
    }

    protected static class ConnectedSeriesManager {

        private ObjectArray seriesList = new ObjectArray();

        public ConnectedSeriesManager() {}

        void register(ConnectedSeries series) {
            // A series already present is not added twice, so activating again is harmless.
            if (seriesList.indexOf(series) == -1) {
                seriesList.addElement(series);
            }
        }

        void unregister(ConnectedSeries series) {
            seriesList.removeElement(series);
        }

        void drawAll(Chart chart, Graphics g) {
            for (int i = 0; i < seriesList.size(); i++) {
                if (chart.equals(((ConnectedSeries)(seriesList.elementAt(i))).chart())) {
                    ((ScatterSeries)(seriesList.elementAt(i))).drawMarkers(g);
                }
            }
        }

    }

}
