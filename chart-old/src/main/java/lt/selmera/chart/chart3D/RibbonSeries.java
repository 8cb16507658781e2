/*
 * Builds and draws a 3D ribbon series from a 2D data model. drawRibbons splits the data points
 * into runs, and each run is turned by createRibbon into a strip of Rectangle3D faces between a
 * left and a right plane mapper, plus an optional side-wall polygon. These shapes are kept in two
 * shared lists, which are then drawn and registered as hot spots. mapToRibbonPoint later hit-tests
 * against the rectangles from the most recent draw. Stacking sums the y values of a chain of base
 * series for each index, and it is only allowed with math-style y mappers.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Point;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.PlaneMapper;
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
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;

/**
 * This class draws a ribbon of rectangles in 3D.
 * It is possible to fill the wall with color and set outline color for rectangles and ribbon wall. It is possible to specify type of ribbon: if RibbonSeries.STEPPED_RIBBON
 * is used, then each value is reached by a step that starts at the height of the previous value.
 * If RibbonSeries.DIRECT_RIBBON is used, then adjacent values are joined directly, so that rectangles make a consistent
 * slope.
 * Rectangles of the ribbon are shaded with the surface color (see method 'void setFillColor(Color color)').
 * Example of ribbon usage.
 * <pre>
 * ribbon.setWallColor(new Color(200,255,250)); // fill of side wall of ribbon
 * ribbon.setOutlineColor(Color.green); // outline of rectangles and side wall of ribbon
 * ribbon.setFillColor(Color.magenta); // surface color for ribbon.
 * ribbon.setRibbonType(RibbonSeries.STEPPED_RIBBON);
 * </pre>
 * To know which point of the ribbon the mouse is over it is possible to use next method:
 * <pre>
 * public Point3D mapToRibbonPoint(Point p) {};
 * </pre>
 */
public class RibbonSeries extends AbstractChartSeries
{
    protected final ChartDataModel2D model;
    protected final PlaneMapper leftMapper;
    protected final PlaneMapper rightMapper;
    /**
     * Rebuilt on every drawRibbons call. mapToRibbonPoint hit-tests against it, so it finds
     * nothing before the first draw.
     */
    protected ObjectArray ribbonRectangles = new ObjectArray();
    /**
     * The data-space zero. Mapping it gives the baseline position used by stacking.
     */
    public static final Double zeroDouble = new Double(0);
    /**
     * Next series down the stack chain, or null for a series that is not stacked.
     */
    protected RibbonSeries stackOnSeries;

    public static final int DIRECT_RIBBON = 0;
    public static final int STEPPED_RIBBON = 1;

    private int ribbonType = DIRECT_RIBBON;
    /**
     * Wall polygons, one per drawn run, and only filled when a wall colour is set. They are
     * cleared at the start of each drawRibbons call.
     */
    protected ObjectArray wallPolygons = new ObjectArray();
    protected ChartDataModelListener refreshListener;


    /**
     * Construct ribbon.
     */
    public RibbonSeries(ChartDataModel2D model, PlaneMapper leftMapper, PlaneMapper rightMapper, AxisMapper xMapper, AxisMapper yMapper)
    {
        super(model);
        style.setTag("ribbon3D");
        // Registered on the stack base series' model, so that a change to the base refreshes this
        // series as well.
        refreshListener = new ChartDataModelListener()
        {
            public void modelChanged(ChartDataModelChangeEvent evt)
            {
                handleStackOnDataModelChangeEvent(evt);
            }
        };
        this.model = model;
        this.leftMapper = leftMapper;
        this.rightMapper = rightMapper;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        if (style.getForeground() == null) {
            style.setForeground(getSeriesColor()); // fill color is by default series color
        }
    }

    public LegendSymbol createLegendSymbol()
    {
        // The legend box uses the "foreground" colour, which is the ribbon surface colour set by
        // setFillColor.
        LegendSymbol s = new LegendBoxSymbol(this.style, "foreground");
        s.setReferencedEntity(this);
        return s;
    }

    public void setOutlineColor(Color color)
    {
        this.style.setColor("outline", color);
    }

    public void setFillColor(Color color)
    {
        this.style.setForeground(color);
    }

    public void setWallColor(Color color)
    {
        // Whether this "fill" colour is present decides if side-wall polygons and the baseline
        // line are built at all.
        this.style.setColor("fill", color);
    }

    public void setFillComposite(Composite composite)
    {
        this.style.setComposite(composite);
    }

    public void setRibbonType(int type)
    {
        // Any other value is silently ignored, and the current type is kept.
        if (type == DIRECT_RIBBON || type == STEPPED_RIBBON)
            ribbonType = type;
    }

    public void draw(Graphics g)
    {
        Graphics2DFallback.strategy.setHints(g, this.style.getRenderingHints());
        // In draft mode antialiasing is turned off, and drawRibbons also skips hot-spot
        // registration.
        if (chart().isDraftMode()) {
            Graphics2DFallback.strategy.setAntialiasing(g, false);
        }

        drawRibbons(g);
    }

    /**
     * Regenerates all ribbon geometry from the model and paints it: first the baseline lines for
     * each run, then all rectangles, then all wall polygons. Hot spots from the previous draw are
     * cleared first, so stale areas do not stay.
     */
    public void drawRibbons(Graphics g)
    {
        HotSpotMap spotMap = chart().container().getHotSpotMap();
        spotMap.clearEntity(this);

        Projector3D projector = (Projector3D) chart().projector();
        Environment3D env = new Environment3D(projector);
        env.setLightVector(new Vector3D(-2.0, 0.0, 1.0));

        AmbientSurfaceColor surfaceColor = null;
        AmbientSurfaceColor wallColor = null;
        Color outlineColor = null;

        // When the series is selected, the focus colours replace the normal ones, and the wall
        // takes the same focus background as the surface.
        if (this.style.getFlag("selection") == 1) {
            // A missing focus colour is written into the style, so the default stays in place
            // after this call.
            if (this.style.getBackground("focus") == null)
                this.style.setBackground("focus", Color.darkGray);
            surfaceColor = new AmbientSurfaceColor(this.style.getBackground("focus"), 0.3f);

            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke("focus"));

            if (this.style.getForeground("focus") == null)
                this.style.setForeground("focus", Color.black);
            outlineColor = this.style.getForeground("focus");

            if (this.style.getColor("fill") != null)
                wallColor = new AmbientSurfaceColor(this.style.getBackground("focus"), 0.3f);
        } else {
            surfaceColor = new AmbientSurfaceColor(this.style.getForeground(), 0.3f);

            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke());
            outlineColor = this.style.getColor("outline");

            if (this.style.getColor("fill") != null)
                wallColor = new AmbientSurfaceColor(this.style.getColor("fill"), 0.3f);
        }
        Graphics2DFallback.strategy.setComposite(g, this.style.getComposite());

        wallPolygons.removeAllElements();
        ribbonRectangles.removeAllElements();

        StackedMarkerPosition position = new StackedMarkerPosition();
        ObjectArray xArray = new ObjectArray();
        ObjectArray yArray = new ObjectArray();

        // Each accepted point stores its x value and its stacked top in data units. createRibbon
        // maps that top again with yMapper.
        for (int i = 0; i < model.getValueCount(); i++) {

            // When null values are shown, a point with a null x or y closes the current run, which
            // leaves a gap in the ribbon. Otherwise such points are skipped and the ribbon joins
            // across them.
            if (getShowNullValues()) {
                if (model.getYValueAt(i) != null && model.getXValueAt(i) != null) {
                    xArray.addElement(model.getXValueAt(i));
                    computeStackPosition(i, position);
                    yArray.addElement(position.getMappedTop());
                } else {
                    drawRibbon(g, projector, outlineColor, wallColor, surfaceColor, xArray, yArray);
                    xArray.removeAllElements();
                    yArray.removeAllElements();
                }
            } else if (model.getYValueAt(i) != null && model.getXValueAt(i) != null) {
                xArray.addElement(model.getXValueAt(i));
                computeStackPosition(i, position);
                yArray.addElement(position.getMappedTop());
            }
        }

        // Draws the final run. An empty run returns at once in drawRibbon.
        drawRibbon(g, projector, outlineColor, wallColor, surfaceColor, xArray, yArray);
        Rectangle3D rectangle;
        for (int ix = 0; ix < ribbonRectangles.size(); ix++) {
            rectangle = (Rectangle3D) ribbonRectangles.elementAt(ix);
            rectangle.draw(g, env);

            // Every rectangle and polygon becomes a clickable hot spot for this series, but not in
            // draft mode.
            if (!chart().isDraftMode()) {
                spotMap.mapEntity(this, rectangle.project(env));
            }
        }
        Polygon3D polygon;
        for (int ix = 0; ix < wallPolygons.size(); ix++) {
            polygon = (Polygon3D) wallPolygons.elementAt(ix);
            polygon.draw(g, env);

            if (!chart().isDraftMode()) {
                spotMap.mapEntity(this, polygon.project(env));
            }
        }
    }

    /**
     * Translate position on ribbon to 3d in case it is inside or on one of ribbon rectangles, otherwise null will be returned.
     *
     * @param p - screen position of cursor which belongs to ribbon rectangle.
     * @return position on ribbon in 3D, or null.
     */
    public Point3D mapToRibbonPoint(Point p)
    {
        Projector3D projector = (Projector3D) chart().projector();
        new Environment3D(projector);
        // Line through the screen point, spanning depth -10 to 10 in 3D, used as a ray against the
        // ribbon faces.
        Line3D cursorLine = new Line3D(projector.projectBackTo3D(p, -10), projector.projectBackTo3D(p, 10));
        Point3D point3D = null;
        Rectangle3D rectangle;
        for (int ix = 0; ix < ribbonRectangles.size(); ix++) {
            rectangle = (Rectangle3D) ribbonRectangles.elementAt(ix);
            // Each rectangle is tested as two triangles, (p1,p2,p4) and (p2,p3,p4). The first hit
            // is turned back into chart coordinates and returned.
            Triangle3D helpTriangle = new Triangle3D(rectangle.p1, rectangle.p2, rectangle.p4, null, null);
            point3D = helpTriangle.intersection(cursorLine);
            if (point3D != null) {
                projector.untransform(point3D);
                return point3D;
            }
            rectangle = (Rectangle3D) ribbonRectangles.elementAt(ix);
            helpTriangle = new Triangle3D(rectangle.p2, rectangle.p3, rectangle.p4, null, null);
            point3D = helpTriangle.intersection(cursorLine);
            if (point3D != null) {
                projector.untransform(point3D);
                return point3D;
            }
        }
        if (point3D != null) {
            projector.untransform(point3D);
            return point3D;
        }
        return null;
    }

    /**
     * Turns one run into rectangles and, with a wall colour, a wall polygon. The edge before each
     * point is made of a left and a right point at the same x and y. Each rectangle spans from the
     * previous edge to the current one. The x values are clipped to 0..1, with y interpolated at
     * the clipping border.
     */
    protected void createRibbon(Projector3D projector, Color outlineColor, SurfaceColor wallColor, SurfaceColor fillColor, ObjectArray xArray, ObjectArray yArray)
    {
        int length = xArray.size();
        Point3DArray array = new Point3DArray();

        Point3D p1 = null;
        Point3D p2 = null;
        Point3D leftPoint = null;
        Point3D rightPoint = null;
        double middleOfBasic; // mapped x of the current point
        double y = 0;

        int count = 0;
        Rectangle3D rectangle;
        // Indices -1 and length are extra baseline edges (y=0) at the first and last x, clamped
        // into range. They close the ribbon down to the axis.
        for (int ix = -1; ix <= length; ix++) {

            if (ix == -1) {
                middleOfBasic = xMapper.map(xArray.elementAt(0));
                if (middleOfBasic < 0)
                    middleOfBasic = 0;
                y = 0;
            } else if (ix == length) {
                middleOfBasic = xMapper.map(xArray.elementAt(length - 1));
                if (middleOfBasic > 1)
                    middleOfBasic = 1;
                y = 0;
            } else {
                middleOfBasic = xMapper.map(xArray.elementAt(ix));
                if (middleOfBasic < 0 && (ix == length - 1 || xMapper.map(xArray.elementAt(ix + 1)) < 0))
                    continue;
                if (ix != 0 && middleOfBasic > 1 && xMapper.map(xArray.elementAt(ix - 1)) > 1)
                    continue;

                double nextY;
                // Interpolates y at x=0. Example: x=-0.2, y=0.4 with next x=0.3, y=0.9 gives 0.4 +
                // 0.5*0.2/0.5 = 0.6.
                if (middleOfBasic < 0) {
                    double firstY = yMapper.map(yArray.elementAt(ix));
                    double firstHelp = Math.abs(middleOfBasic);
                    double secondHelp = (xMapper.map(xArray.elementAt(ix + 1)) - middleOfBasic);
                    double secondY = yMapper.map(yArray.elementAt(ix + 1));
                    nextY = firstY + (secondY - firstY) * firstHelp / secondHelp;
                    middleOfBasic = 0;
                    // With a wall, processing goes on, and the rectangle from the x=0 baseline
                    // edge up to the interpolated height forms the closing face at the left
                    // border.
                    if (wallColor == null) {
                        // without a wall the clipped start point only becomes the previous edge
                        y = nextY;
                        leftPoint = (Point3D) leftMapper.map(middleOfBasic, y);
                        projector.transform(leftPoint);
                        rightPoint = (Point3D) rightMapper.map(middleOfBasic, y);
                        projector.transform(rightPoint);
                        continue;
                    }
                } else if (middleOfBasic > 1) {
                    // A stepped ribbon, or a first point beyond the range, stops at x=1 at the
                    // previous height instead of interpolating.
                    if (ribbonType == STEPPED_RIBBON || ix == 0) {
                        middleOfBasic = 1;
                        nextY = y;
                    } else {
                        double firstY = yMapper.map(yArray.elementAt(ix));
                        double firstHelp = Math.abs(middleOfBasic - 1);
                        double secondHelp = (middleOfBasic - xMapper.map(xArray.elementAt(ix - 1)));
                        double secondY = yMapper.map(yArray.elementAt(ix - 1));
                        // Interpolates y at x=1. Example: previous x=0.8, y=0.2 and current x=1.2,
                        // y=0.6 give 0.6 - 0.4*0.2/0.4 = 0.4.
                        nextY = firstY - (firstY - secondY) * firstHelp / secondHelp;
                        middleOfBasic = 1;
                    }
                } else {
                    nextY = yMapper.map(yArray.elementAt(ix));
                }

                // the step is drawn at the height of the previous value
                if (ribbonType == STEPPED_RIBBON && ix != 0) {
                    p1 = (Point3D) leftMapper.map(middleOfBasic, y);
                    projector.transform(p1);

                    p2 = (Point3D) rightMapper.map(middleOfBasic, y);
                    projector.transform(p2);
                    array.addPoint(p2);
                    // This flat rectangle runs from the previous edge to the new x. The rectangle
                    // added below then becomes the vertical riser up to nextY.
                    rectangle = new Rectangle3D(p2, p1, leftPoint, rightPoint,
                            fillColor, outlineColor);
                    ribbonRectangles.addElement(rectangle);
                    count++;
                    leftPoint = p1;
                    rightPoint = p2;
                }
                y = nextY;
            }

            p1 = (Point3D) leftMapper.map(middleOfBasic, y);
            projector.transform(p1);
            p2 = (Point3D) rightMapper.map(middleOfBasic, y);
            projector.transform(p2);
            // Right-side points, baseline ends included, form the outline of the wall polygon.
            array.addPoint(p2);
            // With a wall, every edge from index 0 on adds a rectangle, including the vertical
            // faces down to the baseline. Without a wall, only interior points add rectangles, so
            // the ribbon has no end faces.
            if ((wallColor != null && ix >= 0) || (wallColor == null && ix > 0 && ix < length)) {
                rectangle = new Rectangle3D(p2, p1, leftPoint, rightPoint,
                        fillColor, outlineColor);
                ribbonRectangles.addElement(rectangle);
                count++;
            }
            // A single point without a wall would produce no rectangle. A degenerate rectangle (a
            // line across the ribbon) is added so the point stays visible.
            if (wallColor == null && length == 1 && ix == 0) {
                rectangle = new Rectangle3D(p2, p1, p1, p2,
                        fillColor, outlineColor);
                ribbonRectangles.addElement(rectangle);
                count++;
            }
            leftPoint = p1;
            rightPoint = p2;
        }
        if (wallColor != null)
            wallPolygons.addElement(new Polygon3D(array.toArray(), wallColor, outlineColor));
    }

    private void drawRibbon(Graphics g, Projector3D projector, Color outlineColor, SurfaceColor wallColor, SurfaceColor fillColor, ObjectArray xArray, ObjectArray yArray)
    {
        int length = xArray.size();
        // Runs with no points draw nothing, so createRibbon always gets at least one element.
        if (length == 0)
            return;

        Point leftPoint, rightPoint;
        // With a wall, a baseline line is drawn along the left plane from the first x to the last
        // x, clamped into 0..1. It is painted at once, before the rectangles and walls drawn later
        // in drawRibbons.
        if (wallColor != null) {
            leftPoint = new Point();
            rightPoint = new Point();

            double firstX = xMapper.map(xArray.elementAt(0));
            if (firstX < 0) {
                projector.project(leftMapper.map(0, 0), leftPoint);
            } else {
                projector.project(leftMapper.map(firstX, 0), leftPoint);
            }
            double lastX = xMapper.map(xArray.elementAt(length - 1));
            if (lastX > 1) {
                projector.project(leftMapper.map(1, 0), rightPoint);
            } else {
                projector.project(leftMapper.map(lastX, 0), rightPoint);
            }
            g.setColor(outlineColor);
            g.drawLine(leftPoint.x, leftPoint.y, rightPoint.x, rightPoint.y);
        }
        createRibbon(projector, outlineColor, wallColor, fillColor, xArray, yArray);
    }

    /**
     * Writes into position the mapped top of this series at index, stacked on its base chain for
     * math-style mappers. Example: base value 2 and own value 3 give a top at 5. With base -1 and
     * own value 3, the top is 3, because positive and negative values sum separately.
     */
    void computeStackPosition(int index, StackedMarkerPosition position)
    {
        if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper
                || yMapper instanceof ScrollableMathAxisMapper) {
            double basePos = yMapper.map(zeroDouble);
            double top = 0;
            double pos = 0;
            double negPos = 0;
            ObjectArray stack = new ObjectArray();


            // Collects this series and every base below it. The loop below then sums from the
            // bottom-most series upward, so the last non-null value decides the top.
            RibbonSeries s = this;
            do {
                stack.addElement(s);
                s = s.getStackOnSeries();
            } while (s != null);

            for (int i = stack.size() - 1; i >= 0; i--) {
                Number val = (Number) ((ChartDataModel2D) ((RibbonSeries) stack.elementAt(i)).getDataModel()).getYValueAt(index);
                // A null value in a base series adds nothing at that index.
                if (val == null)
                    continue;
                if (val.doubleValue() >= 0) {
                    top = pos += val.doubleValue();
                } else {
                    top = negPos += val.doubleValue();
                }
            }
            position.reset();
            // reset starts at basePos, so adding the offset from basePos leaves top equal to the
            // mapped stacked sum for either sign.
            position.add(yMapper.map(new Double(top)) - basePos);
        } else {
            // Other mappers ignore stacking and use only this series' own value.
            position.reset();
            position.add(yMapper.map(model.getYValueAt(index)));
        }
    }

    /**
     * Accumulates mapped offsets from a baseline, keeping positive and negative contributions
     * apart. top is the sum that was updated last.
     */
    class StackedMarkerPosition
    {
        private double top;
        private double positiveSum;
        private double negativeSum;

        double getTop()
        {
            return top;
        }

        /**
         * Converts the mapped top back into data units.
         */
        Object getMappedTop()
        {
            return yMapper.mapBack(top);
        }

        void reset()
        {
            // For math-style mappers the sums start at the mapped zero. Otherwise they start at 0.
            if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper
                    || yMapper instanceof ScrollableMathAxisMapper) {
                top = positiveSum = negativeSum = yMapper.map(zeroDouble);
            } else {
                top = positiveSum = negativeSum = 0;
            }
        }

        void add(double val)
        {
            if (val >= 0) {
                top = positiveSum += val;
            } else {
                top = negativeSum -= -val;
            }
        }
    }

    public RibbonSeries getStackBaseSeries()
    {
        return stackOnSeries;
    }

    /**
     * Sets the series this one stacks on. null removes stacking. Any y mapper that is not
     * math-style is rejected with a RuntimeException.
     */
    public void setStackBaseSeries(RibbonSeries series)
    {

        if (!(yMapper instanceof LogAxisMapper) &&
                !(yMapper instanceof MathAxisMapper)
                && !(yMapper instanceof ScrollableMathAxisMapper))
            throw new RuntimeException("Stacking not supported");

        // The listener is moved only while the series is attached to a chart. A base set before
        // that gets no listener from this call.
        if (chart() != null && stackOnSeries != null) {
            stackOnSeries.model.removeListener(refreshListener);
        }
        stackOnSeries = series;
        if (chart() != null && stackOnSeries != null) {
            stackOnSeries.model.addListener(refreshListener);
        }
    }

    RibbonSeries getStackOnSeries()
    {
        return stackOnSeries;
    }

    /**
     * A change in the base series' model is handled like a change to this series' own model.
     */
    protected void handleStackOnDataModelChangeEvent(ChartDataModelChangeEvent evt)
    {
        handleDataModelChangeEvent(evt);
    }
}
