package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartObject;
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

/**
 * A Series subclass drawing a connected line to its data rather than just
 * drawing the data's points.
 * 
 */
public class ConnectedSeries extends ScatterSeries {

    // ==================================================================== //
    // Constants.
    // ==================================================================== //

    /**
     * This constant indicates that a continuous, direct line style should be
     * used between the dots in this Series.
     * 
     * @see #getLineType
     * @see #setLineType
     */
    public static final int DIRECT_LINE = 0;

    /**
     * This constant indicates that a stepped line style should be used between
     * the dots in this Series.
     * 
     * @see #getLineType
     * @see #setLineType
     */
    public static final int STEPPED_LINE = 1;

    // ==================================================================== //
    // Members.
    // ==================================================================== //

    /**
     * The type of line style to be used in this connected series.
     */
    private int lineType = DIRECT_LINE;

    /**
     * Baseline for this series to use to fill area between the points in this
     * series and the baseline constant.
     * 
     * @see #getFillBaseline
     * @see #setFillBaseline
     */
    protected Object fillBaseline = new Double(0);

    // ==================================================================== //
    // Interface methods.
    // ==================================================================== //

    /**
     * Create a ConnectedSeries to use the specified data model and mapping
     * behaviour on the specified coordinate system.
     * 
     * @param dataModel
     *            The data model to use in this series.
     * @param mapper
     *            The plane coordinate mapper for the series. This controls how
     *            the data are mapped for display on the plane.
     * @param xMapper
     *            An axis mapper that is used to map x values to, roughly,
     *            physical, or screen coordinates.
     * @param yMapper
     *            An axis mapper that is used to map y values to, roughly,
     *            physical, or screen coordinates.
     */
    public ConnectedSeries(ChartDataModel2D dataModel, PlaneMapper mapper,
            AxisMapper xMapper, AxisMapper yMapper) {
        super(dataModel, mapper, xMapper, yMapper);
        // The tag is set after the superclass constructor, replacing any tag it assigned to the
        // shared style.
        style.setTag("connected2D");
    }

    /**
     * Create a ConnectedSeries to use the specified data model. The specified
     * axis are assumed to be the x and y axes of the coordinate system for this
     * series, and this series will use the axis mapping behaviours defined by
     * these objects.
     * 
     * @param dataModel
     *            The data model to use in this series.
     * @param xAxis
     *            The x axis used by this series to map x values for display.
     *            This parameter also defines the coordinate system for this
     *            series.
     * @param yAxis
     *            The y axis used by this series to map y values for display.
     *            This parameter also defines the coordinate system for this
     *            series.
     */
    public ConnectedSeries(ChartDataModel2D dataModel, Axis2D xAxis, Axis2D yAxis) {
        super(dataModel, xAxis, yAxis);
        style.setTag("connected2D");
    }

    /**
     * {@inheritDoc}
     * 
     * @return {@inheritDoc}
     */
    public LegendSymbol createLegendSymbol() {
        // The legend symbol shares this series' style object.
        LegendSymbol ls = new LegendLineSymbol(style);
        ls.setReferencedEntity(this);
        return ls;
    }

    /**
     * Sets the color that this ConnectedSeries uses to fill the area between
     * the points in this series and the baseline value of this series.
     * 
     * @param color
     *            The fill color to be used for this series.
     */
    public void setFillColor(Color color) {
        style.setColor("fill", color);
    }

    /**
     * Sets the {@link java.awt.Composite} of this series to be used when
     * filling the area of this series.
     * 
     * @param composite
     *            The composite to be used during rendering.
     */
    public void setFillComposite(Composite composite) {
        style.setComposite(composite);
    }

    /**
     * Sets the stroke this series uses to draw lines (i.e. the connecting lines
     * between points).
     * 
     * @param stroke
     *            Sets the Stroke for this series to use when drawing.
     */
    public void setStroke(Stroke stroke) {
        style.setStroke(stroke);
    }

    /**
     * Sets the line type used by this connected series as the line style
     * between the data points. This method will not change the current line
     * type if the argument does not define a known line type.
     * 
     * @param type
     *            The line type that this series should use.
     * @see #getLineType
     * @see #DIRECT_LINE
     * @see #STEPPED_LINE
     */
    public void setLineType(int type) {
        // Unknown values are ignored, so lineType always holds one of the two constants.
        if (type == STEPPED_LINE || type == DIRECT_LINE)
            lineType = type;
    }

    /**
     * Sets the baseline value used to fill the area between the points in
     * this ConnectedSeries and the baseline.
     * 
     * @param value
     *            The value of the baseline to use to fill the area between the
     *            points and the baseline.
     * @see #getFillBaseline
     */
    public void setFillBaseline(Object value) {
        fillBaseline = value;
    }

    /**
     * Determines which of the supported line styles this ConnectedSeries uses
     * between the individal data points that this series displays.
     * 
     * @return One of the constants DIRECT_LINE and STEPPED_LINE, defined in
     *         this class.
     * @see #setLineType
     * @see #DIRECT_LINE
     * @see #STEPPED_LINE
     */
    public int getLineType() {
        return lineType;
    }

    /**
     * Returns the baseline value used to fill the area of this series.
     * 
     * @return The fill baseline value.
     * @see #setFillBaseline
     */
    public Object getFillBaseline() {
        return fillBaseline;
    }

    // ==================================================================== //
    // Overwritten methods.
    // ==================================================================== //

    /**
     * Draws the connecting lines for this ConnectedSeries.
     * 
     * @param pCanvas
     *            The <code>Graphics</code> instance on which the drawing should
     *            be done.
     */
    protected void drawLine(Graphics pCanvas) {
        /* Get default projector. */
        Projector lProjector = getProjector();

        /* Get the clip rect for the 2d chart. */
        if(chart().projector() instanceof Projector2D) {
            // The clip is inset by one pixel on the top and left so lines stay inside the
            // projection area's border. clipRect intersects with any clip that is already set.
            Rectangle lRect = lProjector.getProjectionArea();
            pCanvas.clipRect(lRect.x+1, lRect.y+1, lRect.width-1,
                    lRect.height-1);
        }

        /* Create the Point object. */
        Point lPoint = new Point();

        /* The origin of the data coordinate system. */
        NormalizedPoint lRefPoint = mapper.map(0, 0);

        /* The number of values. */
        int lValues = model.getValueCount();

        /* Don't draw anything if there are no values. */
        if (lValues == 0) {
            // With no values, nothing is drawn, but the clip set above remains on the canvas.
            return;
        }

        /* Arrays to hold the polygons to be drawn. */
        Polygon lLines[] = new Polygon[lValues];
        double lPolygonStartX[] = new double[lValues];
        double lPolygonEndX[] = new double[lValues];
        double lLastY = 0;
        double lStackOnLastY = 0;

        /* ----------------------------------------------------------------- */
        /* Precompute lines, areas and markers for the data series. */
        /* ----------------------------------------------------------------- */
        Polygon lAreas[] = new Polygon[0];
        // Area polygons are needed only for a stacked series. Otherwise the empty array is never
        // indexed, because the fill uses the baseline path.
        if (getStackBaseSeries() != null) {
            lAreas = new Polygon[lValues];
        }
        /* Calculate the polygons. */
        int lPolygonCount = buildPolygons(lLines, lPolygonStartX, lPolygonEndX,
                lAreas);

        /* ----------------------------------------------------------------- */
        /* Render lines and areas for the data series and fill between the */
        /* points in this series and the baseline value of this series. */
        /* ----------------------------------------------------------------- */
        Color lFillColor = style.getColor("fill");
        int lPolyIndex = 0;
        for (; lPolyIndex < lPolygonCount; lPolyIndex++) {
            /* Check if the array length is greater than 0. */
            if (lLines[lPolyIndex].npoints == 0) {
                continue;
            }
            /* Fill stacked area. */
            if (lFillColor != null) {
                Polygon lAreaPath = new Polygon(lLines[lPolyIndex].xpoints,
                        lLines[lPolyIndex].ypoints,
                        lLines[lPolyIndex].npoints);
                /* Is not stacked, generate closing path for area. */
                if (getStackBaseSeries() == null) {
                    // The baseline is clamped to the normalized range [0, 1], so an out-of-range
                    // baseline closes the fill at the plot edge. A baseline mapping to 1.4 becomes
                    // 1.0, and one mapping to -0.3 becomes 0.
                    double lLocalFillBaseline = Math.min(yMapper
                            .map(fillBaseline), 1.0);
                    double lFillBaseline = Math.max(lLocalFillBaseline, 0);
                    // The end point is added before the start point. The outline then returns
                    // along the baseline without crossing itself.
                    lProjector.project(mapper.map(lPolygonEndX[lPolyIndex],
                            lFillBaseline, lRefPoint), lPoint);
                    lAreaPath.addPoint(lPoint.x, lPoint.y);
                    lProjector.project(mapper.map(lPolygonStartX[lPolyIndex],
                            lFillBaseline, lRefPoint), lPoint);
                    lAreaPath.addPoint(lPoint.x, lPoint.y);
                }
                /* Is stacked, generate closing path for area. */
                else {
                    // The lower edge is appended in reverse order. The outline runs forward along
                    // the line and backward along the base, forming one closed shape.
                    for (int lPointIndex = lAreas[lPolyIndex].npoints - 1; 
                        lPointIndex >= 0; 
                        lPointIndex--) 
                    {
                        lAreaPath.addPoint(lAreas[lPolyIndex].xpoints[lPointIndex],
                                lAreas[lPolyIndex].ypoints[lPointIndex]);
                    }
                }
                /* Fill the area. */
                Graphics2DFallback.strategy.setComposite(pCanvas, style.getComposite());
                // The composite applies only to the fill. It is reset to null after filling so the
                // line stroke is drawn without it.
                pCanvas.setColor(lFillColor);
                pCanvas.fillPolygon(lAreaPath);
                Graphics2DFallback.strategy.setComposite(pCanvas, null);

                /* Render markers on stack base series. */
                ScatterSeries lStackBase = getStackBaseSeries();
                if (lStackBase != null) {
                    ChartObject[] lSeries = ((Chart2D) chart()).getObjects();
                    int lStackIndex = -1;
                    int lBaseIndex = -1;
                    for (int i = 0; i < lSeries.length; i++) {
                        if (!(lSeries[i] instanceof ScatterSeries)) {
                            continue;
                        }
                        /* Check if current series is stacked on. */
                        ScatterSeries lCheckedSeries = (ScatterSeries) lSeries[i];
                        if (lCheckedSeries == this) {
                            lStackIndex = i;
                        }
                        if (lCheckedSeries == lStackBase) {
                            lBaseIndex = i;
                        }
                    }
                    // The stack base's markers are redrawn only when this series directly follows
                    // the base in the chart's object list, because this fill has just painted over
                    // them. Since this runs inside the polygon loop, the markers are drawn once
                    // per filled polygon.
                    if (lStackIndex - lBaseIndex == 1) {
                        lStackBase.drawMarkers(pCanvas);
                    }
                }
            }
            /* Draw the line. */
            Graphics2DFallback.strategy.setStroke(pCanvas, style.getStroke());
            pCanvas.setColor(style.getForeground());
            pCanvas.drawPolyline(lLines[lPolyIndex].xpoints,
                    lLines[lPolyIndex].ypoints, lLines[lPolyIndex].npoints);
            Graphics2DFallback.strategy.setStroke(pCanvas, null);
        }
    }

    /**
     * Creates the {@link java.awt.Polygon}instances modeling this series in
     * the coordinate system of this series.
     * 
     * @param pLines
     *            The Polygons to create.
     * @param pPolygonStartX
     *            The starting x values for each polygon.
     * @param pPolygonEndX
     *            The ending x values for each polygon.
     * @param pArea
     *            Polygons for filled area.
     * @return The number of polygons created.
     */
    private int buildPolygons(Polygon[] pLines, double[] pPolygonStartX,
            double[] pPolygonEndX, Polygon[] pArea) {
        /* Get default projector. */
        Projector lProjector = getProjector();

        /* The number of values. */
        int lValues = model.getValueCount();

        /* Variable for the last Y value. */
        double lLastY = 0;
        double lStackOnLastY = 0;

        /* Boolean flag indicating the direction of the x-axis. */
        boolean lReverseX = isXReversed();

        /* Counter for the number of points in a polygon. */
        int lNumberOfPoints = 0;

        /* Variable for the coordinate origin. */
        NormalizedPoint lRefPoint = mapper.map(0, 0);

        /* Variable for the current x value. */
        double lCurrentX = 0;

        /* Variable for the current y value and intermediate y value. */
        double lCurrentY = 0;
        double lIY = 0;

        /* Variable for a difference of two Y values. */
        double lDeltaY = 0;
        double lStackData = 0;

        /* Variable for intermediate x value. */
        double lIX = 0;

        /* Shared drawing point. */
        Point lPoint = new Point();

        /* Variable for the current polygon index. */
        int lPolygonIndex = 0;

        /* Initialize instance of first polygon object. */
        pLines[lPolygonIndex] = new Polygon();
        // The first area polygon exists only when stacked, matching the array that drawLine
        // allocates.
        if (getStackBaseSeries() != null) {
            pArea[lPolygonIndex] = new Polygon();
        }

        pPolygonStartX[lPolygonIndex] = 0;
        pPolygonEndX[lPolygonIndex] = 0;

        // A single position object is reused for every value, and it is refilled by
        // computeStackedPosition on each iteration.
        StackedMarkerPosition lPosition = new StackedMarkerPosition();

        /* Iterate over all values. */
        for (int i = 0; i < lValues; i++) {
            /* Deal with a reversed x axis. */
            int j = (lReverseX) ? (lValues - i - 1) : i;

            /* Check if current value is defined in model. */
            if ((model.getXValueAt(j) == null) || (model.getYValueAt(j) == null)) {
                /* Check if null values should be ignored. */
                if (!getShowNullValues()) {
                    // When null values are not shown, the entry is skipped, so the line connects
                    // directly across it.
                    continue;
                } else {
                    /* Do not clip when a null value is present. */
                    lNumberOfPoints = 0;
                    /* Initialize instance of next polygon object. */
                    lPolygonIndex = startNewPolygon(pLines, pPolygonStartX,
                            pPolygonEndX, pArea, lPolygonIndex);
                    continue;
                }
            }

            /* Get the axis mapped values. */
            lCurrentX = xMapper.map(model.getXValueAt(j));
            /* Get the stacked y value of the stack base series. */
            computeStackedPosition(j, lPosition);
            // This is the stacked position of the value. Without a stack base, it is presumably
            // this series' own mapped value.
            lStackData = lPosition.getCurrentValue();
            /* Get the origin of the current data value. */
            lDeltaY = mapYValue(model.getYValueAt(j));
            /* Get the stacked y value including this series range. */
            lCurrentY = lStackData;

            /* First point has been encountered. */
            if (lCurrentX >= 0 && lCurrentX <= 1
                    && pLines[lPolygonIndex].npoints == 0) {
                pPolygonStartX[lPolygonIndex] = lCurrentX;
                /* Check if there has been another value before. */
                if (lNumberOfPoints != 0) {
                    // The polygon is empty but an earlier point exists, so the line enters the
                    // visible range [0, 1] from outside. pPolygonEndX still holds the previous
                    // point's normalized x. If that x was at or below 0, the line enters at the
                    // left edge; otherwise it enters at the right edge.
                    lIX = (pPolygonEndX[lPolygonIndex] <= 0) ? (0) : (1.0);
                    // Linear interpolation of y at the edge. For example, with a previous point
                    // (-0.2, 0.4) and a current point (0.3, 0.9), the slope is 0.5 / 0.5 = 1 and
                    // lIX is 0. That gives lIY = 1 * (0 - (-0.2)) + 0.4 = 0.6.
                    lIY = (lCurrentY - lLastY)
                            / (lCurrentX - pPolygonEndX[lPolygonIndex])
                            * (lIX - pPolygonEndX[lPolygonIndex]) + lLastY;
                    // A stepped line holds the previous y until the next x, so the edge point
                    // keeps the previous y instead of the interpolated value.
                    if (lineType == STEPPED_LINE)
                        lIY = lLastY;
                    // The polygon then starts at the edge rather than at the data point. The
                    // non-stacked fill closes back to this x, so the fill is cut at the edge too.
                    pPolygonStartX[lPolygonIndex] = lIX;
                    lProjector.project(mapper.map(lIX, lIY, lRefPoint), lPoint);
                    pLines[lPolygonIndex].addPoint(lPoint.x, lPoint.y);

                    /* Add data point to clipping list. */
                    clipList.addBounds(i - 1, new Rectangle(lPoint));

                    if (getStackBaseSeries() != null) {
                        // The same interpolation is applied to the lower edge of the stacked area.
                        // That edge is the stacked value minus this series' own mapped value.
                        lIY = (lCurrentY - lDeltaY - lStackOnLastY)
                                / (lCurrentX - pPolygonEndX[lPolygonIndex])
                                * (lIX - pPolygonEndX[lPolygonIndex])
                                + lStackOnLastY;
                        lProjector.project(mapper.map(lIX, lIY, lRefPoint), lPoint);
                        pArea[lPolygonIndex].addPoint(lPoint.x, lPoint.y);
                        /* Add data point to clipping list. */
                        clipList.addBounds(i - 1, new Rectangle(lPoint));
                    }
                }
            }
            /*
             * Last point has been encountered, finalize and initialize a new
             * polygon for further points.
             */
            if ((lCurrentX < 0 || lCurrentX > 1)
                    && pLines[lPolygonIndex].npoints > 0) {
                // The line is leaving the visible range. The exit point is clamped to 0 or 1 on
                // the side where the current x lies, and y is interpolated as on entry.
                lIX = (lCurrentX < 0) ? (0) : (1.0);
                lIY = (lCurrentY - lLastY)
                        / (lCurrentX - pPolygonEndX[lPolygonIndex])
                        * (lIX - pPolygonEndX[lPolygonIndex]) + lLastY;
                if (lineType == STEPPED_LINE)
                    lIY = lLastY;
                lProjector.project(mapper.map(lIX, lIY, lRefPoint), lPoint);
                pLines[lPolygonIndex].addPoint(lPoint.x, lPoint.y);
                /* Add data point to clipping list. */
                clipList.addBounds(i, new Rectangle(lPoint));

                if (getStackBaseSeries() != null) {
                    lIY = (lCurrentY - lDeltaY - lStackOnLastY)
                            / (lCurrentX - pPolygonEndX[lPolygonIndex])
                            * (lIX - pPolygonEndX[lPolygonIndex]) + lStackOnLastY;
                    lProjector.project(mapper.map(lIX, lIY, lRefPoint), lPoint);
                    pArea[lPolygonIndex].addPoint(lPoint.x, lPoint.y);
                    /* Add data point to clipping list. */
                    clipList.addBounds(i - 1, new Rectangle(lPoint));
                }

                // The polygon ends at the edge, so the baseline fill closes at the edge and not at
                // the outside point.
                pPolygonEndX[lPolygonIndex] = lIX;
                lNumberOfPoints = 0;

                /* Further points can be ignored. */
                if (isSortedSeries) {
                    /* Initialize instance of next polygon object. */
                    lPolygonIndex = startNewPolygon(pLines, pPolygonStartX,
                            pPolygonEndX, pArea, lPolygonIndex);
                    // When the series is sorted, a point past the edge means the remaining points
                    // cannot return into view, so the loop stops. The new polygon is started first
                    // so the count returned stays consistent.
                    break;
                }
                /* Initialize instance of next polygon object. */
                lPolygonIndex = startNewPolygon(pLines, pPolygonStartX,
                        pPolygonEndX, pArea, lPolygonIndex);
            }
            /* Check if data is within visible range. */
            if (lCurrentX >= 0 && lCurrentX <= 1) {
                // A stepped line first adds a corner at the new x with the previous y. This turns
                // the segment into a horizontal run followed by a vertical rise.
                if (lineType == STEPPED_LINE
                        && pLines[lPolygonIndex].npoints > 0) {
                    lProjector.project(mapper.map(lCurrentX, lLastY, lRefPoint),
                            lPoint);
                    pLines[lPolygonIndex].addPoint(lPoint.x, lPoint.y);
                    if (getStackBaseSeries() != null) {
                        lProjector.project(mapper.map(lCurrentX,
                                lStackOnLastY, lRefPoint), lPoint);
                        pArea[lPolygonIndex].addPoint(lPoint.x, lPoint.y);
                    }
                }
                lProjector.project(mapper.map(lCurrentX, lCurrentY, lRefPoint),
                        lPoint);
                pLines[lPolygonIndex].addPoint(lPoint.x, lPoint.y);
                /* Add data point to clipping list. */
                clipList.addBounds(i, new Rectangle(lPoint));

                // The area's lower edge runs through the stacked value minus this series' value.
                // Its point count matches the line's, so drawLine can reverse it to close the
                // fill.
                if (getStackBaseSeries() != null) {
                    lProjector.project(mapper.map(lCurrentX, lCurrentY
                            - lDeltaY, lRefPoint), lPoint);
                    pArea[lPolygonIndex].addPoint(lPoint.x, lPoint.y);
                    /* Add data point to clipping list. */
                    clipList.addBounds(i, new Rectangle(lPoint));
                }
            }
            /* Update last x and y value. */
            pPolygonEndX[lPolygonIndex] = lCurrentX;
            lLastY = lCurrentY;
            // This is the lower edge of the current point. It is used by the next iteration's
            // stepped corner and edge interpolation.
            lStackOnLastY = lCurrentY - lDeltaY;
            lNumberOfPoints++;
        }
        // The last polygon may still be empty, for example after an exit or a trailing null.
        // Callers must skip polygons with no points.
        return lPolygonIndex + 1;
    }

    /**
     * Initializes the next polygon instances of series.
     * 
     * @param pLines
     *            Polygon instances modeling this series.
     * @param pPolygonStartX
     *            The starting x values for each polygon.
     * @param pPolygonEndX
     *            The ending x values for each polygon.
     * @param pArea
     *            Polygons for filled area.
     * @param pIndex
     *            The current polygon index.
     * @return The new polygon index.
     */
    private int startNewPolygon(Polygon[] pLines, double[] pPolygonStartX,
            double[] pPolygonEndX, Polygon[] pArea, int pIndex) {
        // An empty polygon is reused rather than replaced. This way, runs of nulls or repeated
        // exits never leave empty slots in the middle.
        if (pLines[pIndex].npoints == 0) {
            return pIndex;
        }
        // A new polygon is started only after the current one received a point, and every point
        // comes from a distinct value. The index therefore stays below the array length, which
        // equals the value count.
        pIndex++;
        /* Initialize instance of next polygon object. */
        pLines[pIndex] = new Polygon();
        if (getStackBaseSeries() != null) {
            pArea[pIndex] = new Polygon();
        }
        pPolygonStartX[pIndex] = 0;
        pPolygonEndX[pIndex] = 0;
        return pIndex;
    }

    /**
     * Helper method to calculate value target.
     * 
     * @param pValue
     *            The value to be mapped to y var.
     * @return The mapped value.
     */
    private double mapYValue(Object pValue) {
        // For these mappers, the mapped zero is subtracted so the result is a distance from zero,
        // not an absolute position. For example, if zero maps to 0.2 and the value maps to 0.7,
        // the result is 0.5.
        if (yMapper instanceof LogAxisMapper
                || yMapper instanceof MathAxisMapper
                || yMapper instanceof ScrollableMathAxisMapper) {
            /* For these mappers the mapped 0 value is subtracted. */
            double lTempZero = yMapper.map(zeroDouble);
            return yMapper.map(pValue) - lTempZero;
        }
        double lTempTarget = 0;
        lTempTarget += yMapper.map(pValue);
        return lTempTarget;
    }

    /**
     * Calculates whether the direction of the x-axis is reversed.
     * 
     * @return The direction of the x-axis.
     */
    private boolean isXReversed() {
        int lValues = model.getValueCount();
        double lFirst = 0, lLast = 0;
        if (lValues == 0) {
            return false;
        }
        /* Check forward direction. */
        for (int i = 0; i < lValues; i++) {
            if (model.getXValueAt(i) != null) {
                lFirst = xMapper.map(model.getXValueAt(i));
                break;
            }
        }
        /* Check reversed direction. */
        for (int j = lValues - 1; j > -1; j--) {
            if (model.getXValueAt(j) != null) {
                lLast = xMapper.map(model.getXValueAt(j));
                break;
            }
        }
        // Only the first and last non-null x values are compared. If all x values are null, both
        // stay 0 and the axis is treated as not reversed.
        return lLast < lFirst;
    }

    /**
     * React on changed data to a point or a range of points in this
     * ConnectedSeries.
     * 
     * @param pEvent
     *            The indexed data change description against the data model of
     *            this series.
     */
    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent pEvent) {
        if (pEvent instanceof IndexedDataModelChangeEvent) {
            IndexedDataModelChangeEvent lEvent = (IndexedDataModelChangeEvent) pEvent;
            // Each range is widened by one index on both sides, because the segments joining the
            // changed points to their neighbours change as well.
            switch (lEvent.getAction()) {
            /* The new values must be added to the clipping list. */
            case 1:
                /* Only the correspondent points to be repainted. */
                repaint(getBoundsOfRange(lEvent.getFirstIndex() - 1,
                        lEvent.getLastIndex() + 1));
                /* Add this point to clipping list. */
                clipList.insertRange(lEvent.getFirstIndex(), lEvent.getLastIndex());
                // For the first action, the repaint comes before the clipping list is updated.
                break;
            /* The correspondent points must be removed from clipping list. */
            case 2:
                /* Only the correspondent new rect to be repainted. */
                repaint(clipList.getBounds(lEvent.getFirstIndex() - 1,
                        lEvent.getLastIndex() + 1));
                /* Remove this point from clipping list. */
                clipList.removeRange(lEvent.getFirstIndex(), lEvent.getLastIndex());
                // For the second action, the old bounds must be read before removeRange drops
                // them, or the removed area would not be repainted.
                break;
            /* The points must be updated in clipping list. */
            case 3:
                /* Repaint the union of old and new rect. */
                repaint(unionRectangles(clipList.getBounds(lEvent.getFirstIndex() - 1,
                        lEvent.getLastIndex() + 1), getBoundsOfRange(lEvent
                        .getFirstIndex() - 1, lEvent.getLastIndex() + 1)));
                // For the third action, both the old and new positions are repainted, so the stale
                // line is erased and the new one is drawn.
                break;
            default:
                repaint();
            }
        } else {
            /* Not handled event. */
            repaint();
        }
    }

    /**
     * Lets this series listen on changes in the data model. This is done via
     * the default activate Mechanism and in addition the series
     * refreshListener is added to its stackBase series.
     * 
     */
    protected void activate() {
        super.activate();
        // This series also listens to the stack base's model, because its stacked positions depend
        // on the base's values.
        if (stackOnSeries != null) {
            /* Listen on data changes. */
            stackOnSeries.model.addListener(refreshListener);
        }
    }

    /**
     * Unregisters the series refreshListener from its stackBase series.
     * 
     */
    protected void deactivate() {
        // The listener on the stack base is removed before the base deactivation, mirroring
        // activate.
        if (stackOnSeries != null)
            stackOnSeries.model
                    .removeListener(refreshListener);
        super.deactivate();
    }
}
