/*
 * Draws one series of a 3D percentage stacked area chart, where each point's height is its
 * absolute value's share of the sum of absolute values across the stack at that index, scaled into
 * the y axis range. drawSeries first fills totalValues and cumulativeValues through
 * accumulateValues, which walks down the chain of lower series via stackOnSeries and up via
 * topSeries. It then gathers visible points into segments and hands each segment to createArea,
 * which builds Rectangle3D surfaces and one Polygon3D side wall per segment. These shapes are kept
 * in fields, so mapToAreaPoint hit-tests the last drawn frame and hot spots are remapped on each
 * draw. setStackBaseSeries sets the stacking links and subscribes to the lower series' model
 * changes.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Style;
import lt.selmera.chart.chart3D.engine.AmbientSurfaceColor;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Line3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Point3DArray;
import lt.selmera.chart.chart3D.engine.Polygon3D;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.SurfaceColor;
import lt.selmera.chart.chart3D.engine.Triangle3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;

/**
 * A 3D implementation of a percentage area chart component.
 */

public class PercentageAreaSeries3D extends AbstractChartSeries {

    protected final ChartDataModel2D model;
    protected final PlaneMapper leftMapper;
    protected final PlaneMapper rightMapper;
    /**
     * Area surfaces built by createArea during the last draw; cleared at the start of each
     * drawSeries and read by mapToAreaPoint, so hit tests reflect the most recent frame.
     */
    protected Vector areaRectangles = new Vector();
    /**
     * Side wall polygons, one per non-empty segment, rebuilt on each draw and painted after the
     * area rectangles.
     */
    protected Vector wallPolygons = new Vector();
    public static final Double zeroDouble = new Double(0);
    /**
     * The series directly below this one in the stack; its value at each index, and the values
     * further down its chain, form this series' base.
     */
    protected PercentageAreaSeries3D stackOnSeries;
    public static final int DIRECT_AREA = 0;
    public static final int STEPPED_AREA = 1;
    /**
     * Per index, the sum of absolute values of every series in the stack that has a non-null value
     * there; set to 1 when that sum is zero.
     */
    private double totalValues[];
    /**
     * Per index, the sum of absolute values of the series below this one, which is where this
     * series' band starts.
     */
    private double cumulativeValues[];
    /**
     * For each point in the current segment, the model index it came from, so baseValue can look
     * up that index's cumulative share.
     */
    private ObjectArray segmentIndices = new ObjectArray();
    /**
     * Together with rangeMinimum, the y range used to scale a share (0..1) into axis units; it
     * stays 100, with minimum 0, when the y mapper is not one of the three range-based mapper
     * types.
     */
    private double rangeSpan;
    private double rangeMinimum;
    private int areaType = DIRECT_AREA;
    /**
     * The series stacked directly on this one, set by that series' setStackBaseSeries; followed
     * upwards so its value counts in the totals.
     */
    protected PercentageAreaSeries3D topSeries;
    /**
     * Registered on the lower series' model so that changes there also reach this series, whose
     * base and totals depend on them.
     */
    protected ChartDataModelListener refreshListener = new ChartDataModelListener() {
        public void modelChanged(ChartDataModelChangeEvent event) {
            handleStackOnDataModelChangeEvent(event);
        }
    };

    /**
     * Keeps the two plane mappers that give the two depth points of each x/y pair, and defaults
     * the foreground, which fills the top surfaces, to the series color when the style has none.
     */
    public PercentageAreaSeries3D(ChartDataModel2D model,
                                  PlaneMapper leftMapper, PlaneMapper rightMapper,
                                  AxisMapper xMapper, AxisMapper yMapper) {
        super(model);
        style.setTag("ribbon3D");
        this.model = model;
        this.leftMapper = leftMapper;
        this.rightMapper = rightMapper;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        if (style.getForeground() == null) {
            style.setForeground(getSeriesColor());
        }
        initLegendSymbol();
    }

    protected void initLegendSymbol() {
        symbol = new AreaSeriesLegendSymbol(style);
        symbol.setReferencedEntity(this);
    }

    public void setOutlineColor(Color color) {
        style.setColor("outline", color);
    }

    public void setFillColor(Color color) {
        style.setForeground(color);
    }

    /**
     * The "fill" style color paints the side walls and the legend swatch; the top surfaces use the
     * foreground set by setFillColor.
     */
    public void setWallColor(Color color) {
        style.setColor("fill", color);
    }

    public void setFillComposite(Composite comp) {
        style.setComposite(comp);
    }

    /**
     * Values other than DIRECT_AREA and STEPPED_AREA are ignored, leaving the current type.
     */
    public void setAreaType(int type) {
        if ((type == DIRECT_AREA) || (type == STEPPED_AREA))
            this.areaType = type;
    }

    /**
     * Applies the style's rendering hints, with antialiasing turned off in draft mode, before
     * building and painting the series.
     */
    public void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        if (chart().isDraftMode()) {
            Graphics2DFallback.strategy.setAntialiasing(g, false);
        }
        drawSeries(g);
    }

    /**
     * Rebuilds all shares, segments and shapes from the model on every call; nothing is reused
     * between draws.
     */
    private void drawSeries(Graphics g) {
        rangeSpan = 100;
        rangeMinimum = 0;
        // Shares are scaled to the axis range: with range 0..100 a share of 0.5 maps to 50, and
        // with range 20..60 it maps to 0.5 * 40 + 20 = 40.
        if (yMapper instanceof MathAxisMapper) {
            rangeMinimum = ((MathAxisMapper) yMapper).getRange().getMinimum();
            rangeSpan = ((MathAxisMapper) yMapper).getRange().getMaximum() - rangeMinimum;
        } else if (yMapper instanceof ScrollableMathAxisMapper) {
            rangeMinimum = ((ScrollableMathAxisMapper) yMapper).getRange().getMinimum();
            rangeSpan = ((ScrollableMathAxisMapper) yMapper).getRange().getMaximum() - rangeMinimum;
        } else if (yMapper instanceof LogAxisMapper) {
            rangeMinimum = ((LogAxisMapper) yMapper).getRange().getMinimum();
            rangeSpan = ((LogAxisMapper) yMapper).getRange().getMaximum() - rangeMinimum;
        }

        // accumulateValues must run for every index before any y value is built, since both arrays
        // are read in the loop below and in createArea.
        int count = model.getValueCount();
        totalValues = new double[count];
        cumulativeValues = new double[count];
        for (int k = 0; k < count; k++) {
            accumulateValues(k);
        }

        // Hot spots for this series are dropped here and re-added shape by shape below, so they
        // follow the current geometry.
        HotSpotMap hotSpots = chart().container().getHotSpotMap();
        hotSpots.clearEntity(this);

        Projector3D projector = (Projector3D) chart().projector();
        Environment3D env = new Environment3D(projector);
        env.setLightVector(new Vector3D(-2, 0, 1));

        SurfaceColor fillColor = null;
        Color edgeColor = null;
        SurfaceColor sideColor = null;
        // When selected, both the top surfaces and the side wall use the focus background, and
        // missing focus colors are written back into the style as defaults.
        if (style.getFlag("selection") == 1) {
            if (style.getBackground("focus") == null) {
                style.setBackground("focus", Color.darkGray);
            }
            fillColor = new AmbientSurfaceColor(style.getBackground("focus"), 0.3f);
            Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
            if (style.getForeground("focus") == null) {
                style.setForeground("focus", Color.black);
            }
            edgeColor = style.getForeground("focus");
            if (style.getColor("fill") == null) {
                style.setColor("fill", Color.gray);
            }
            sideColor = new AmbientSurfaceColor(style.getBackground("focus"), 0.3f);
        } else {
            fillColor = new AmbientSurfaceColor(style.getForeground(), 0.3f);
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
            edgeColor = style.getColor("outline");
            if (style.getColor("fill") == null) {
                style.setColor("fill", Color.gray);
            }
            sideColor = new AmbientSurfaceColor(style.getColor("fill"), 0.3f);
        }

        Graphics2DFallback.strategy.setComposite(g, style.getComposite());
        // All three lists are cleared before segments are built; segmentIndices must stay aligned
        // with xValues and yValues position by position.
        wallPolygons.removeAllElements();
        areaRectangles.removeAllElements();
        segmentIndices.removeAllElements();

        ObjectArray xValues = new ObjectArray();
        ObjectArray yValues = new ObjectArray();
        // lastVisible is the model index where the current segment starts; createArea uses it, and
        // the index where the segment ends, to place the opening and closing edges at base level.
        int lastVisible = 0;
        Object value;
        for (int i = 0; i < count; i++) {
            value = model.getYValueAt(i);
            // A point is kept only when both x and y are present. Its top is (|y| + cumulative) /
            // total, scaled: with 2 below, 3 here and 5 above, (3 + 2) / 10 = 0.5, which is 50 on
            // a 0..100 axis.
            if ((value != null) && (model.getXValueAt(i) != null)) {
                xValues.addElement(model.getXValueAt(i));
                segmentIndices.addElement(new Integer(i));
                yValues.addElement(new Double((Math.abs(((Number) model.getYValueAt(i)).doubleValue())
                    + cumulativeValues[i]) / totalValues[i] * rangeSpan + rangeMinimum));
            } else if (getShowNullValues()) {
                // A stepped area keeps a point on its own base at this x, so the step drops to the
                // base before the gap.
                if ((model.getXValueAt(i) != null) &&
                    (this.areaType == STEPPED_AREA)) {
                    xValues.addElement(model.getXValueAt(i));
                    segmentIndices.addElement(new Integer(i));
                    yValues.addElement(new Double(cumulativeValues[i] / totalValues[i] * rangeSpan + rangeMinimum));
                }
                createArea(projector, edgeColor, sideColor, fillColor,
                    xValues, yValues, lastVisible, i);
                xValues.removeAllElements();
                yValues.removeAllElements();
                segmentIndices.removeAllElements();
                lastVisible = i;
            }
        }
        // Flushes the last segment; createArea returns at once when it has no points, for example
        // when the final index was a null that already closed a segment.
        createArea(projector, edgeColor, sideColor, fillColor,
            xValues, yValues, lastVisible, count - 1);

        count = areaRectangles.size();
        // Area rectangles are painted first and wall polygons afterwards, so the walls lie over
        // the surfaces; hot spots are not mapped in draft mode.
        for (int i = 0; i < count; i++) {
            ((Rectangle3D) areaRectangles.elementAt(i)).draw(g, env);
            if (!chart().isDraftMode()) {
                hotSpots.mapEntity(this, ((Rectangle3D) areaRectangles.elementAt(i)).project(env));
            }
        }

        count = wallPolygons.size();
        for (int i = 0; i < count; i++) {
            ((Polygon3D) wallPolygons.elementAt(i)).draw(g, env);
            if (!chart().isDraftMode()) {
                hotSpots.mapEntity(this, ((Polygon3D) wallPolygons.elementAt(i)).project(env));
            }
        }
    }

    /**
     * Walks down from this series through stackOnSeries, adding each non-null absolute value to
     * the total and, for series other than this, to the cumulative base; then walks up through
     * topSeries, adding to the total only. With 2 below, 3 here and 5 above, cumulative is 2 and
     * total is 10. A null value adds nothing to either sum.
     */
    private void accumulateValues(int idx) {
        Number seriesValue = null;

        PercentageAreaSeries3D series = this;
        while (series != null) {
            seriesValue = (Number) series.model.getYValueAt(idx);
            if (seriesValue != null) {
                if (series == this) {
                    cumulativeValues[idx] = 0;
                } else {
                    cumulativeValues[idx] += Math.abs(seriesValue.doubleValue());
                }
                totalValues[idx] += Math.abs(seriesValue.doubleValue());
            }
            series = series.getStackOnSeries();
        }

        series = topSeries;
        while (series != null) {
            seriesValue = (Number) ((ChartDataModel2D) series.getDataModel()).getYValueAt(idx);
            if (seriesValue != null) {
                totalValues[idx] += Math.abs(seriesValue.doubleValue());
            }
            series = series.topSeries;
        }
        // A zero total means every stacked value is zero, so any non-zero divisor gives zero shares.
        if (totalValues[idx] == 0) {
            totalValues[idx] = 1;
        }
    }

    /**
     * Casts a line through the screen point from depth -10 to 10 and tests it against each area
     * rectangle of the last draw, split into triangles p1-p2-p4 and p2-p3-p4. The first hit is
     * converted back out of projector space and returned; null means nothing was hit or nothing
     * has been drawn yet.
     */
    public Point3D mapToAreaPoint(Point p) {
        Point3D wc2 = null;
        Projector3D projector = (Projector3D) chart().projector();
        Line3D line = new Line3D(projector.projectBackTo3D(p, -10),
            projector.projectBackTo3D(p, 10));
        int count = areaRectangles.size();
        for (int i = 0; (i < count) && (wc2 == null); i++) {
            wc2 = new Triangle3D(((Rectangle3D) areaRectangles.elementAt(i)).p1,
                ((Rectangle3D) areaRectangles.elementAt(i)).p2,
                ((Rectangle3D) areaRectangles.elementAt(i)).p4, null, null).intersection(line);
            if (wc2 == null) {
                wc2 = new Triangle3D(((Rectangle3D) areaRectangles.elementAt(i)).p2,
                    ((Rectangle3D) areaRectangles.elementAt(i)).p3,
                    ((Rectangle3D) areaRectangles.elementAt(i)).p4, null, null).intersection(line);
            }
        }
        if (wc2 != null) {
            projector.untransform(wc2);
            return wc2;
        }
        return null;
    }

    /**
     * The loop runs from -1 to count. Positions -1 and count are extra points at the first and
     * last x, placed at the base of fromIndex and toIndex so the band opens and closes on its
     * base. The positions between carry a top level (yn0) and a base level (yn). Each step links
     * the previous top pair (p1, p2) and base pair (p3, p4) to the new ones, and the collected
     * points outline the side wall.
     */
    protected void createArea(Projector3D projector, Color edgeColor, SurfaceColor sideColor,
                              SurfaceColor fillColor, ObjectArray xValues, ObjectArray yValues,
                              int fromIndex, int toIndex) {
        int count = xValues.size();
        if (count == 0) {
            return;
        }
        Point3D p1 = null;
        Point3D p2 = null;
        Point3D p3 = null;
        Point3D p4 = null;

        double xn, yn = 0, yn0 = 0;
        Point3DArray points = new Point3DArray();

        Point3D p5;
        Point3D p6;

        Rectangle3D r1;
        Point3D pt5;
        Point3D pt6;
        Rectangle3D r2;
        Rectangle3D r3;

        for (int i = -1; i <= count; i++) {
            if (i == -1) {
                // The opening x is clamped to at least 0 and the closing x to at most 1, keeping
                // these extra edges within 0..1.
                xn = xMapper.map(xValues.elementAt(0));
                if (xn < 0.) {
                    xn = 0.;
                }
                yn = yMapper.map(new Double(cumulativeValues[fromIndex] / totalValues[fromIndex] * rangeSpan + rangeMinimum));
                yn0 = yn;
            } else if (i == count) {
                xn = xMapper.map(xValues.elementAt(count - 1));
                if (xn > 1.0f) {
                    xn = 1.0f;
                }
                yn = yMapper.map(new Double(cumulativeValues[toIndex] / totalValues[toIndex] * rangeSpan + rangeMinimum));
                yn0 = yn;
            } else {
                xn = xMapper.map(xValues.elementAt(i));
                // create sides for step areas
                if ((i != 0) && (this.areaType == STEPPED_AREA)) {
                    if ((i > 0) && (i < count)) {
                        p5 = (Point3D) leftMapper.map(xn, yn);
                        projector.transform(p5);
                        p6 = (Point3D) rightMapper.map(xn, yn);
                        projector.transform(p6);
                        Rectangle3D r = new Rectangle3D(p4, p3, p5, p6,
                            fillColor, edgeColor);
                        areaRectangles.addElement(r);
                        p3 = p5;
                        p4 = p6;
                    }
                    p5 = (Point3D) leftMapper.map(xn, yn0);
                    projector.transform(p5);
                    p6 = (Point3D) rightMapper.map(xn, yn0);
                    projector.transform(p6);
                    points.addPoint(p6);

                    Rectangle3D r = new Rectangle3D(p6, p5, p1, p2,
                        fillColor, edgeColor);
                    areaRectangles.addElement(r);
                    p1 = p5;
                    p2 = p6;
                }
                // yn is the segment point's base (its cumulative share) and yn0 its top, both in
                // mapped coordinates.
                yn = yMapper.map(new Double(baseValue(i)));
                yn0 = yMapper.map(yValues.elementAt(i));
            }

            p5 = (Point3D) leftMapper.map(xn, yn0);
            projector.transform(p5);
            p6 = (Point3D) rightMapper.map(xn, yn0);
            projector.transform(p6);
            points.addPoint(p6);

            // base points at the cumulative value
            pt5 = (Point3D) leftMapper.map(xn, yn);
            projector.transform(pt5);
            pt6 = (Point3D) rightMapper.map(xn, yn);
            projector.transform(pt6);

            // With a side color, a top surface is added from i = 0 on, including the vertical
            // faces at the opening (i = 0 against the base-level points of i = -1) and at the
            // closing (i = count). Without one, only inner points get surfaces. The base surface
            // r1 is never added at i = count.
            if (((sideColor != null) && (i >= 0)) ||
                ((sideColor == null) && (i > 0) && (i < count))) {
                if ((i >= 0) && (i < count)) {
                    //closing area filled rectangle
                    r1 = new Rectangle3D(p4, p3, pt5, pt6, fillColor, edgeColor);
                    areaRectangles.addElement(r1);
                }

                //filled rectangle
                r2 = new Rectangle3D(p6, p5, p1, p2, fillColor, edgeColor);
                areaRectangles.addElement(r2);
            }
            // Without a side color a single-point segment would produce no surface, so a
            // degenerate rectangle along the top edge is added.
            if ((sideColor == null) && (count == 1) && (i == 0)) {
                // special case for degradation to line
                r3 = new Rectangle3D(p6, p5, p5, p6, fillColor, edgeColor);
                areaRectangles.addElement(r3);
            }
            // The current points become the previous ones for the next step.
            p1 = p5;
            p2 = p6;
            p3 = pt5;
            p4 = pt6;
        }

        // Walks back from the last point to the second, adding base points so the wall polygon
        // returns along the base; for stepped areas each one is followed by the previous point's
        // base at the same x to trace the step. Point 0's base is not added; the polygon closes to
        // the opening point at the base of fromIndex.
        for (int i = count - 1; i > 0; i--) {
            xn = xMapper.map(xValues.elementAt(i));
            yn = yMapper.map(new Double(baseValue(i)));
            p5 = (Point3D) leftMapper.map(xn, yn);
            projector.transform(p5);
            p6 = (Point3D) rightMapper.map(xn, yn);
            projector.transform(p6);
            points.addPoint(p6);

            if ((i != 0) && (this.areaType == STEPPED_AREA)) {
                yn0 = yMapper.map(new Double(baseValue(i - 1)));
                p5 = (Point3D) leftMapper.map(xn, yn0);
                projector.transform(p5);
                p6 = (Point3D) rightMapper.map(xn, yn0);
                projector.transform(p6);
                points.addPoint(p6);
            }
        }
        if (sideColor != null) {
            wallPolygons.addElement(new Polygon3D(points.toArray(), sideColor, edgeColor));
        }
    }

    /**
     * Maps a segment position to its model index and returns that index's cumulative share scaled
     * to the axis, which is where this series' band starts.
     */
    private double baseValue(int i) {
        int k = ((Integer) segmentIndices.elementAt(i)).intValue();
        return cumulativeValues[k] / totalValues[k] * rangeSpan + rangeMinimum;
    }

    /**
     * Legend swatch filled with the "fill" color (gray when unset) and outlined with the outline
     * color, using the style given to the constructor rather than the one passed to draw.
     */
    public class AreaSeriesLegendSymbol extends LegendSymbol {
        protected final Style style;

        public AreaSeriesLegendSymbol(Style style) {
            this.style = style;
        }

        public void draw(Graphics g, Style style, Rectangle r) {
            int[] axArr;
            int[] axArr1;
            Polygon polygon;
            // Stepped gives a half-height run on the left and a full-height run on the right;
            // direct gives a zigzag top that dips to one third of the height. Both shapes share a
            // flat bottom edge.
            if (getAreaType(PercentageAreaSeries3D.this) == STEPPED_AREA) {
                axArr = new int[]{r.x, r.x + r.width / 2,
                    r.x + r.width / 2, r.x + r.width,
                    r.x + r.width, r.x};
                axArr1 = new int[]{r.y + r.height / 2, r.y + r.height / 2,
                    r.y, r.y,
                    r.y + r.height, r.y + r.height};
                polygon = new Polygon(axArr, axArr1, axArr.length);
            } else {
                axArr = new int[]{r.x, r.x + (r.width / 3),
                    r.x + r.width * 2 / 3, r.x + r.width,
                    r.x + r.width, r.x};
                axArr1 = new int[]{r.y + (r.height / 3), r.y,
                    r.y + (r.height / 3), r.y,
                    r.y + r.height, r.y + r.height};
                polygon = new Polygon(axArr, axArr1, axArr.length);
            }
            Color c = this.style.getColor("fill");
            if (c == null) {
                c = Color.gray;
            }
            // The style's composite is applied only for the fill and its stroke only for the
            // outline.
            Graphics2DFallback.strategy.setComposite(g, this.style.getComposite());
            g.setColor(c);
            g.fillPolygon(polygon);
            Graphics2DFallback.strategy.setComposite(g, null);
            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke());
            g.setColor(this.style.getColor("outline"));
            g.drawPolygon(polygon);
            Graphics2DFallback.strategy.setStroke(g, null);
        }

        public int getPreferredHeight(Graphics g) {
            return 10;
        }

        /**
         * The width follows the current font: the width of the string "xXx".
         */
        public int getPreferredWidth(Graphics g) {
            return g.getFontMetrics().stringWidth("xXx");
        }
    }

    /**
     * Rejects the call unless the y mapper is one of the three range-based mappers, since
     * drawSeries scales shares by their range. It unlinks the former base (its topSeries and, when
     * attached to a chart, the model listener) before linking the new one, so a base points up to
     * only the latest series stacked on it. Passing null removes the stacking.
     */
    public void setStackBaseSeries(PercentageAreaSeries3D stackOn) {
        if (!((yMapper instanceof LogAxisMapper) || (yMapper instanceof MathAxisMapper) || (yMapper instanceof ScrollableMathAxisMapper))) {
            throw new RuntimeException("Stacking not supported");
        }
        if ((chart() != null) && (stackOnSeries != null)) {
            stackOnSeries.model.removeListener(refreshListener);
        }
        if (stackOnSeries != null) {
            stackOnSeries.topSeries = null;
        }
        stackOnSeries = stackOn;
        if (stackOnSeries != null) {
            stackOnSeries.topSeries = this;
        }
        if ((chart() != null) && (stackOnSeries != null)) {
            stackOnSeries.model.addListener(refreshListener);
        }
    }

    PercentageAreaSeries3D getStackOnSeries() {
        return stackOnSeries;
    }

    /**
     * Forwards a change in the lower series' model to this series' own handling, since its base
     * and totals depend on that data.
     */
    protected void handleStackOnDataModelChangeEvent(ChartDataModelChangeEvent evt) {
        handleDataModelChangeEvent(evt);
    }

    /**
     * Static accessor the legend symbol uses to read the area type.
     */
    static int getAreaType(PercentageAreaSeries3D series) {
        return series.areaType;
    }
}
