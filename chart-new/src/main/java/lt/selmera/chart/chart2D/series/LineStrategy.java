package lt.selmera.chart.chart2D.series;

import java.util.Date;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

/**
 * Implements functionality to draw a line on given graphics object from a
 * series model.
 */
public class LineStrategy<ChartProjector extends Projector> extends
        AbstractLineStrategy<ChartProjector> {

	private static final long serialVersionUID = 747801504913765588L;

	/** The line orientation. */
    protected Orientation lineOrientation = Orientation.HORIZONTAL;

    /** If the series is sorted */
    protected boolean isSortedSeries = false;

    /** Used to build series polygons */
    protected double[] firstX;
    protected double[] lastX;

    /** Array of polygons to draw */
    protected Polygon2D[] polygon;
    protected Polygon2D[] bottomPolygon;

    /** Used to obtain Null and mixed models */
    protected PseudoArrayDataModel pseudoModel;

    /** Default constructor. */
    public LineStrategy() {
        isConnected = true;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void draw(AbstractGraphics graphics, ChartProjector projector,
            PlaneMapper mapper, HotSpotMap hotSpotMap, boolean showNullValues,
            Style pointStyle, Object model,
            AbstractLineSeries<ChartProjector> series) {
        // store parameters and set up mappers
        super.draw(graphics, projector, mapper, hotSpotMap, showNullValues,
                pointStyle, model, series);

        // store model as pseudo array model
        pseudoModel = new PseudoArrayDataModel(this.model, xMapper,
                yMapper);

        // draw the line
        drawLine(graphics, series);
    }

    /**
     * Finds the mapped line's y at a mapped x by interpolating between neighbours. This assumes
     * mapped x ascends with the index. It returns null when value lies outside the found pair.
     */
    @Override
    public Point2D getLinePointByX(double value) {
        // binary search to find the nearest points
        int i = 0;
        int j = getModel().getPointCount() - 1;
        // Narrows [i, j] until the points are adjacent, keeping x(i) <= value < x(j) for ascending
        // data.
        while ((j - i) > 1) {
            int pos = (i + j) / 2;
            double xPos = xMapper.map(getX(pos));
            if (xPos > value) {
                j = pos;
            } else {
                i = pos;
            }
        }
        // calculate and return new segment data point
        double xVal1 = xMapper.map(getX(i));
        double xVal2 = xMapper.map(getX(j));
        if ((xVal1 <= value) && (xVal2 >= value)) {
            double yVal1 = yMapper.map(getY(i));
            double yVal2 = yMapper.map(getY(j));
            double a = xVal2 - xVal1;
            // Two points with the same mapped x give no slope. With a single point, i and j
            // coincide, so a matching value reaches this exception.
            if (a == 0.0) {
                throw new IllegalArgumentException("Invalid line data");
            }
            // Linear weights. Example: x1=0.2, y1=0.4, x2=0.6, y2=0.8 and value 0.3 give lFactor
            // 0.75, rFactor 0.25 and y 0.5.
            double lFactor = (xVal2 - value) / a;
            double rFactor = (value - xVal1) / a;
            return new Point2D(value, lFactor * yVal1 + rFactor * yVal2);
        }
        return null;
    }

    /**
     * Detects line direction based on X data points. Note, if the data model
     * were changed after {@link #initDrawing()} method has been called, the
     * line orientation value may be wrong.
     */
    protected void determineLineDirection() {
        int pointCount = model.getPointCount();

        // detect line direction (vertical or horizontal)
        lineOrientation = Orientation.HORIZONTAL;
        // Stays null until the first strict increase or decrease. Pairs with equal positions or a
        // null never set it.
        Boolean ascending = null;
        // Only the first ten points (nine steps) are checked. A change in x direction among them
        // marks the line VERTICAL.
        for (int i = 1; (i < pointCount) && (i < 10); i++) {
            // get points data
            Object currVal = getX(i);
            Object prevVal = getX(i - 1);
            // Pairs with a null x are skipped, so gaps do not count as direction changes.
            if ((currVal == null) || (prevVal == null)) {
                continue;
            }
            double currPos = xMapper.map(currVal);
            double prevPos = xMapper.map(prevVal);
            // check if x data is only ascending or only descending for 10 first
            // points
            if (currPos < prevPos) {
                if (ascending == null) {
                    ascending = Boolean.FALSE;
                }
                if (ascending) {
                    lineOrientation = Orientation.VERTICAL;
                    break;
                }
            } else if (currPos > prevPos) {
                if (ascending == null) {
                    ascending = Boolean.TRUE;
                }
                if (!ascending) {
                    lineOrientation = Orientation.VERTICAL;
                    break;
                }
            }
        }
        // note: we cannot be sure that data is not sorted if positions are
        // equal (non-ascending or non-descending)
    }

    /**
     * Returns true if inverted data is detected.
     * 
     * @return true if the last non-null x position is less than the first one
     */
    protected boolean isDataInverted() {
        int pointCount = model.getPointCount();
        if (pointCount == 0) {
            return false;
        }
        // If every x is null, both stay 0 and the data counts as not inverted.
        double firstX = 0d;
        double lastX = 0d;
        // determine if data is inverted
        for (int i = 0; i < pointCount; i++) {
            Object valX = getX(i);

            if (valX != null) {
                firstX = xMapper.map(valX);
                break;
            }
        }
        for (int i = pointCount - 1; i > -1; i--) {
            Object valX = getX(i);

            if (valX != null) {
                lastX = xMapper.map(valX);
                break;
            }
        }
        return (lastX < firstX);
    }

    /**
     * Draws a line overlay on given graphics object.
     */
    protected synchronized void drawLine(AbstractGraphics graphics,
            AbstractLineSeries<ChartProjector> series) {

        // skip if no points to draw
        if (model.getPointCount() == 0) {
            return; // no data
        }

        ChartObjectsMap cMap = series.getChart().container()
                .getChartObjectsMap();

        Point2D point = new Point2D();
        // A second pass for null areas runs only when the "null" style has a colour and null
        // values are shown.
        int loopCount = (showNullPoints()) ? 2 : 1;

        // the second loop, if any, draws the null areas
        for (int j = 0; j < loopCount; j++) {
            boolean nullPass = (j > 0);

            // init arrays
            initDrawing();

            // fill up series polygons
            int pCount = buildSeriesPolygons(polygon, firstX, lastX,
                    bottomPolygon, nullPass);

            for (int i = 0; i < pCount; i++) {
                // skip if empty polygon (no data points)
                if (polygon[i].isEmpty()) {
                    continue;
                }
                // get series polygon
                Polygon2D linePolygon;
                if (cachingEnabled) {
                    linePolygon = cacheLines(polygon[i].getXpoints(),
                            polygon[i].getYpoints(), polygon[i].size());
                } else {
                    linePolygon = polygon[i];
                }
                // draw fill
                Polygon2D fill = new Polygon2D(linePolygon.getXpoints(),
                        linePolygon.getYpoints(), linePolygon.size());
                if (!isStacked()) {
                    // The non-stacked fill runs from the last point down to the base value, along
                    // the base, and back up at the first x. Adding lastX before firstX keeps the
                    // outline from crossing itself.
                    double baseY = yMapper.map(baseValue);
                    baseY = Math.max(Math.min(baseY, 1.0), 0.0);
                    // The baseline is recorded in the value range so the fill's lower edge is
                    // counted.
                    minMaxValues.get(DataColumnType.VALUE).setMinMax(baseY);
                    // fill up last & first data point, go to base value
                    planePoint = projectPoint(projector, tempPoint,
                            planePoint, lastX[i], baseY);
                    fill.addPoint(planePoint);
                    planePoint = projectPoint(projector, tempPoint,
                            planePoint, firstX[i], baseY);
                    fill.addPoint(planePoint);
                } else {
                    // The bottom polygon is appended in reverse, so the fill follows the top line
                    // forward and the bottom line back.
                    for (int k = bottomPolygon[i].size() - 1; k >= 0; k--) {
                        fill.addPoint(bottomPolygon[i].getPoint(k, point));
                    }
                }
                fill.close();
                // calculate and store hot spot information
                if (nullPass) {
                    // draw null fill
                    ShapePainter.paintFill(graphics, SeriesPaintTags.NULL,
                            paintMode, fill, style, -1);
                    // draw null outline
                    ShapePainter.paintOutline(graphics, SeriesPaintTags.NULL,
                            linePolygon, style, -1);
                    cMap.mapChartObject(series, SeriesPaintTags.NULL, fill);
                } else {
                    // draw fill
                    boolean fillDrawn = ShapePainter.paintFill(graphics,
                            SeriesPaintTags.DEFAULT, paintMode, fill, style, -1);
                    // draw series outline
                    ShapePainter.paintOutline(graphics,
                            SeriesPaintTags.DEFAULT, linePolygon, style, -1);
                    // map cell hot-spot
                    if (!fillDrawn) {
                        Polygon2D selFill = ShapePainter
                                .calculateSelection(linePolygon);
                        cMap.mapChartObject(series, SeriesPaintTags.DEFAULT,
                                selFill);
                    } else {
                        cMap.mapChartObject(series, SeriesPaintTags.DEFAULT,
                                fill);
                    }
                }
                // draw selection
                if (style.getFlag("selection") == 1) {
                    cMap.mapChartObject(series, SeriesPaintTags.FOCUS, fill);
                }
            }
        }
    }

    /**
     * Caches the series data points from a polygon which has points organised
     * horizontally or vertically.
     * 
     * @param x
     *            the <code>double[]</code> of polygon x values
     * @param y
     *            the <code>double[]</code> of polygon y values
     * @param l
     *            the length of arrays x and y to process
     * @return new <code>Polygon2D</code>
     */
    protected Polygon2D cacheLines(double[] x, double[] y, int l) {
        // add the first point
        Polygon2D result = new Polygon2D();
        double lastX = 0, lastY = 0;
        int points = 0;
        // if polygon is organized horizontally
        if (lineOrientation == Orientation.HORIZONTAL) {
            double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
            for (int z = 0; z < l; z++) {
                if (z == 0) {
                    lastX = x[z];
                    lastY = y[z];
                } else {
                    // lastY stays at the run's first y while the run is being scanned. It is what
                    // the max comparison below checks against.
                    if (DoubleComparator.equals(lastX, x[z])) {
                        max = Math.max(max, y[z]);
                        min = Math.min(min, y[z]);
                        points++;
                        continue;
                    } else if (points > 0) {
                        // skip first point
                        if (!DoubleComparator.equals(lastY, max)) {
                            result.addPoint(lastX, max);
                        }
                        // skip last point
                        if (!DoubleComparator.equals(y[z], min)) {
                            result.addPoint(lastX, min);
                        }
                        max = -Double.MAX_VALUE;
                        min = Double.MAX_VALUE;
                        points = 0;
                    }
                    lastX = x[z];
                    lastY = y[z];
                }
                result.addPoint(lastX, lastY);
            }
            if (points > 0) {
                if (!DoubleComparator.equals(lastY, max)) {
                    result.addPoint(lastX, max);
                }
                if (!DoubleComparator.equals(y[l - 1], min)) {
                    result.addPoint(lastX, min);
                }
                result.addPoint(x[l - 1], y[l - 1]);
            }
        } else {
            double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
            for (int z = 0; z < l; z++) {
                if (z == 0) {
                    lastX = x[z];
                    lastY = y[z];
                } else {
                    if (DoubleComparator.equals(lastY, y[z])) {
                        max = Math.max(max, x[z]);
                        min = Math.min(min, x[z]);
                        points++;
                        continue;
                    } else if (points > 0) {
                        if (!DoubleComparator.equals(lastX, max)) {
                            result.addPoint(max, lastY);
                        }
                        if (!DoubleComparator.equals(x[z], min)) {
                            result.addPoint(min, lastY);
                        }
                        max = -Double.MAX_VALUE;
                        min = Double.MAX_VALUE;
                        points = 0;
                    }
                    lastX = x[z];
                    lastY = y[z];
                }
                result.addPoint(lastX, lastY);
            }
            if (points > 0) {
                if (!DoubleComparator.equals(lastX, max)) {
                    result.addPoint(max, lastY);
                }
                if (!DoubleComparator.equals(x[l - 1], min)) {
                    result.addPoint(min, lastY);
                }
                result.addPoint(x[l - 1], y[l - 1]);
            }
        }
        return result;
    }

    protected void initDrawing() {
        int pointCount = model.getPointCount();

        // return if no data points
        if (pointCount == 0) {
            return;
        }
        // Sized to the point count. Each polygon slot is reused while empty, which bounds how many
        // are normally needed.
        polygon = new Polygon2D[pointCount];
        firstX = new double[pointCount];
        lastX = new double[pointCount];
        if (isStacked()) {
            bottomPolygon = new Polygon2D[pointCount];
        } else {
            // Empty when not stacked. Bottom polygons are only accessed under isStacked().
            bottomPolygon = new Polygon2D[0];
        }
        // The orientation is needed only by cacheLines, so it is detected only when caching is on.
        if (cachingEnabled) {
            // determine line orientation
            determineLineDirection();
        }
    }

    /** Returns zero */
    protected int getStartIndex() {
        return 0;
    }

    /** Returns number of points */
    protected int getEndIndex() {
        return model.getPointCount();
    }

    /**
     * Finds the closest index for specified value.
     * 
     * @param value
     *            the value to search for
     * @return finds the closest index for specified value.
     */
    @Deprecated
    @SuppressWarnings("unused")
    protected int binarySearch(Object value) {

        if (model.getPointCount() <= 0) {
            return 0;
        }

        // Compares on getValue, so the key axis follows the line orientation. Values must be
        // ascending. The result is the index of an equal element or the insertion point.
        if (value instanceof Number) {

            Number keyDouble = (Number) value;

            int low = 0;
            int high = model.getPointCount() - 1;

            int mid = 0;

            while (low <= high) {

                // Midpoint computed as low + (high - low) / 2, which cannot overflow as (low +
                // high) could. The integer division already truncates before floor.
                mid = (int) Math.floor((high - low) / 2) + low;

                Number midDouble = (Number) getValue(mid);
                if (midDouble == null) {
                    // A null element ends the search with the point count.
                    return model.getPointCount();
                }

                if (DoubleComparator.equals(keyDouble.doubleValue(),
                        midDouble.doubleValue())) {
                    return mid;
                }

                if (keyDouble.doubleValue() < midDouble.doubleValue()) {
                    high = mid - 1;
                } else {
                    low = mid + 1;
                }
            }
            return low;

        } else if (value instanceof Date) {

            long keyDouble = ((Date) value).getTime();

            int low = 0;
            int high = model.getPointCount() - 1;

            int mid = 0;

            while (low <= high) {

                mid = (int) Math.floor((high - low) / 2) + low;

                Date midDate = (Date) getValue(mid);
                if (midDate == null) {
                    return model.getPointCount();
                }

                if (keyDouble == midDate.getTime()) {
                    return mid;
                }

                if (keyDouble < midDate.getTime()) {
                    high = mid - 1;
                } else {
                    low = mid + 1;
                }
            }

            return low;
        }

        // Keys that are neither Number nor Date give 0.
        return 0;
    }

    /**
     * Returns value by orientation
     * 
     * @param index
     *            the point index
     * @return object value
     */
    protected Object getValue(int index) {
        return (lineOrientation == Orientation.VERTICAL) ? getY(index)
                : getX(index);
    }

    /**
     * Iterates through given arrays, where double[] firstX and double[] lastX
     * contain the start and end x point of the polygon on the segment (line)
     * between two points, and stores series data from each segment to it's
     * corresponding polygon. Returns the amount of possible built polygons.
     * 
     * @param polygons
     *            - the element Polygon[i] is used to draw a segment
     * @param firstX
     *            - the mapped starting point of each segment
     * @param lastX
     *            - the mapped ending point of each segment
     * @param bottomPolygons
     *            - empty if the model is not stacked, otherwise - base series
     *            polygons
     * @param nullPass
     *            - true if the polygons of the null areas are built
     * @return amount of possible drawn client shapes
     */
    private int buildSeriesPolygons(Polygon2D[] polygons, double[] firstX,
            double[] lastX, Polygon2D[] bottomPolygons, boolean nullPass) {

        // decompose points and store data
        int pointCount = model.getPointCount();

        double lastY = 0;
        double lastBottomY = 0;
        // Inverted data is walked from last to first, so polygons are built in ascending x order
        // and the left/right edge logic holds.
        boolean dataInverted = isDataInverted();

        int segmentAmt = 0;
        int arrayIndex = 0;
        // create first polygon
        polygons[arrayIndex] = new Polygon2D();
        if (isStacked()) {
            bottomPolygons[arrayIndex] = new Polygon2D();
        }
        firstX[arrayIndex] = 0;
        lastX[arrayIndex] = 0;

        // true while outside a null area
        boolean skipRemaining = true;
        // Points are visited from getStartIndex() up to, but excluding, getEndIndex().
        int startIndex = getStartIndex();
        int pointAmount = getEndIndex();
        for (int i = startIndex; i < pointAmount; i++) {
            int pointIndex = (dataInverted) ? pointCount - i - 1 : i;
            Object xVal = getX(pointIndex);
            Object yVal = getY(pointIndex);
            // skip missing & NaN values unless we double process null values -
            // in this case we allow to handle only missing elements in either
            // coordinate axis
            if (nullPass) {
                boolean keyNulls = pseudoModel.containsNulls(
                        DataColumnType.KEY, pointIndex);
                boolean valueNulls = pseudoModel.containsNulls(
                        DataColumnType.VALUE, pointIndex);

                if (!keyNulls && !valueNulls) {
                    // only the valid points bordering missing ones are kept
                    if ((xVal != null) && (yVal != null)) {
                        int prevIndex = (dataInverted) ? pointIndex + 1
                                : pointIndex - 1;
                        int nextIndex = (dataInverted) ? pointIndex - 1
                                : pointIndex + 1;
                        // Outside a null area (skipRemaining true), a valid point is kept only
                        // when the next point has nulls. Inside one, it is kept only when the
                        // previous point has nulls. All other valid points are skipped and end the
                        // current polygon, so the null pass draws only the null runs and the two
                        // valid points that border each run.
                        if ((!skipRemaining || (nextIndex < startIndex)
                                || (nextIndex >= pointAmount)
                                || !pseudoModel.containsNulls(
                                        DataColumnType.KEY, nextIndex)
                                && !pseudoModel.containsNulls(
                                        DataColumnType.VALUE, nextIndex))
                                && (skipRemaining || (prevIndex < startIndex)
                                        || (prevIndex >= pointAmount)
                                        || !pseudoModel.containsNulls(
                                                DataColumnType.KEY, prevIndex)
                                        && !pseudoModel.containsNulls(
                                                DataColumnType.VALUE,
                                                prevIndex))) {
                            segmentAmt = 0;
                            arrayIndex = formNewPolygon(polygons, firstX,
                                    lastX, bottomPolygons, arrayIndex);
                            continue;
                        }
                        // Entering a null area starts a fresh polygon, so the null shape does not
                        // join whatever was collected before it.
                        if (skipRemaining) {
                            segmentAmt = 0;
                            arrayIndex = formNewPolygon(polygons, firstX,
                                    lastX, bottomPolygons, arrayIndex);
                        }
                        // entering or leaving a null area
                        if (skipRemaining || (nextIndex < startIndex)
                                || (nextIndex >= pointAmount)
                                || !pseudoModel.containsNulls(
                                        DataColumnType.KEY, nextIndex)
                                && !pseudoModel.containsNulls(
                                        DataColumnType.VALUE, nextIndex)) {
                            skipRemaining = !skipRemaining;
                        }
                    }
                } else {
                    // although pseudo array model returns array of both values,
                    // we have to check if we have valid elements
                    if (pseudoModel.isValueNull(pointIndex)) {
                        continue;
                    }
                    // since one of the elements is null, we just set it to not
                    // null for drawing purposes only
                    if (keyNulls) {
                        xVal = pseudoModel.getValueAt(DataColumnType.KEY,
                                pointIndex);
                    }
                    if (valueNulls) {
                        yVal = pseudoModel.getValueAt(DataColumnType.VALUE,
                                pointIndex);
                    }
                    if ((xVal == null) || (yVal == null)) {
                        continue;
                    } else if (skipRemaining) {
                        skipRemaining = false;
                    }
                }
            } else if (pseudoModel.containsNulls(DataColumnType.KEY,
                    pointIndex)
                    || pseudoModel.containsNulls(DataColumnType.VALUE,
                            pointIndex)) {
                // discontinue the series if any or both models are missing
                // on that point
                if (showNullValues) {
                    segmentAmt = 0;
                    arrayIndex = formNewPolygon(polygons, firstX, lastX,
                            bottomPolygons, arrayIndex);
                }
                continue;
            }

            double xPos = xMapper.map(xVal);
            double yPos = getPointPosition(pointIndex).y;
            double dataVal = getDataValueMappingHeight(yVal, pointIndex);

            minMaxValues.get(DataColumnType.KEY).setMinMax(xPos);
            minMaxValues.get(DataColumnType.VALUE).setMinMax(yPos);

            // This is the first visible point of a polygon. If an earlier point exists (segmentAmt
            // != 0), the segment is clipped at the plane edge it comes from. Example: previous
            // x=-0.5, y=0.2 and current x=0.5, y=0.6 give an edge point at x=0, y=0.4.
            if ((xPos >= 0.0) && (xPos <= 1.0)
                    && polygons[arrayIndex].isEmpty()) {
                firstX[arrayIndex] = xPos;
                // add leading point on the plane side the previous segment
                // comes from
                if (segmentAmt != 0) {
                    double x = (lastX[arrayIndex] <= 0) ? 0 : 1;
                    double yy = (yPos - lastY)
                            / (xPos - lastX[arrayIndex])
                            * (x - lastX[arrayIndex]) + lastY;
                    firstX[arrayIndex] = x;
                    projectPoint(projector, tempPoint, planePoint, x, yy);
                    polygons[arrayIndex].addPoint(planePoint.x, planePoint.y);
                    if (isStacked()) {
                        yy = (yPos - dataVal - lastBottomY)
                                / (xPos - lastX[arrayIndex])
                                * (x - lastX[arrayIndex]) + lastBottomY;
                        planePoint = projectPoint(projector, tempPoint,
                                planePoint, x, yy);
                        bottomPolygons[arrayIndex].addPoint(planePoint);
                    }
                }
            } else if (!(xPos < 0.0) && !(xPos > 1.0)
                    || polygons[arrayIndex].isEmpty()) {
                // segment crossing the whole plane from one side to the other
                if (((xPos < 0.0) || (xPos > 1.0))
                        && polygons[arrayIndex].isEmpty()
                        && ((segmentAmt != 0) && (lastX[arrayIndex] < 0)
                                && (xPos > 1) || (lastX[arrayIndex] > 1)
                                && (xPos < 0))) {
                    double x = (lastX[arrayIndex] <= 0) ? 0 : 1;
                    double y = (yPos - lastY) / (xPos - lastX[arrayIndex])
                            * (x - lastX[arrayIndex]) + lastY;
                    firstX[arrayIndex] = x;
                    projectPoint(projector, tempPoint, planePoint, x, y);
                    polygons[arrayIndex].addPoint(planePoint.x, planePoint.y);
                    if (isStacked()) {
                        y = (yPos - dataVal - lastBottomY)
                                / (xPos - lastX[arrayIndex])
                                * (x - lastX[arrayIndex]) + lastBottomY;
                        projectPoint(projector, tempPoint, planePoint, x, y);
                        bottomPolygons[arrayIndex].addPoint(planePoint.x,
                                planePoint.y);
                    }

                    // The exit edge is the side the current point lies on. x < 0 means the left
                    // edge (0), otherwise the right edge (1).
                    x = (xPos < 0) ? 0 : 1;
                    y = (yPos - lastY) / (xPos - lastX[arrayIndex])
                            * (x - lastX[arrayIndex]) + lastY;
                    projectPoint(projector, tempPoint, planePoint, x, y);
                    polygons[arrayIndex].addPoint(planePoint.x, planePoint.y);
                    if (isStacked()) {
                        y = (yPos - dataVal - lastBottomY)
                                / (xPos - lastX[arrayIndex])
                                * (x - lastX[arrayIndex]) + lastBottomY;
                        projectPoint(projector, tempPoint, planePoint, x, y);
                        bottomPolygons[arrayIndex].addPoint(planePoint.x,
                                planePoint.y);
                    }
                    lastX[arrayIndex] = x;
                    segmentAmt = 0;
                    arrayIndex = formNewPolygon(polygons, firstX, lastX,
                            bottomPolygons, arrayIndex);
                    // clients require to skip remaining values
                    if (isSortedSeries) {
                        break;
                    }
                }
            } else {
                // add data points falling outside plane and form a new polygon
                double x_ = (xPos < 0) ? 0 : 1;
                double y_ = (yPos - lastY) / (xPos - lastX[arrayIndex])
                        * (x_ - lastX[arrayIndex]) + lastY;
                projectPoint(projector, tempPoint, planePoint, x_, y_);
                polygons[arrayIndex].addPoint(planePoint.x, planePoint.y);
                if (isStacked()) {
                    y_ = (yPos - dataVal - lastBottomY)
                            / (xPos - lastX[arrayIndex])
                            * (x_ - lastX[arrayIndex]) + lastBottomY;
                    planePoint = projectPoint(projector, tempPoint,
                            planePoint, x_, y_);
                    bottomPolygons[arrayIndex].addPoint(planePoint);
                }

                // lastX now holds the clipped edge position, not the raw point, so the next entry
                // interpolation starts from the edge.
                lastX[arrayIndex] = x_;
                segmentAmt = 0;
                arrayIndex = formNewPolygon(polygons, firstX, lastX,
                        bottomPolygons, arrayIndex);
                // clients require to skip remaining values
                if (isSortedSeries) {
                    break;
                }
            }

            // add point for the current segment
            if ((xPos >= 0.0) && (xPos <= 1.0)) {

                projectPoint(projector, tempPoint, planePoint, xPos, yPos);

                polygons[arrayIndex].addPoint(planePoint.x, planePoint.y);

                if (isStacked()) {
                    planePoint = projectPoint(projector, tempPoint,
                            planePoint, xPos, yPos - dataVal);
                    bottomPolygons[arrayIndex].addPoint(planePoint.x,
                            planePoint.y);
                }
            }

            // store last point for line segment
            int nextPoint = (dataInverted) ? pointIndex - 1 : pointIndex + 1;
            if ((i == pointCount - 1) || (getX(nextPoint) != null)
                    || (getY(nextPoint) != null)) {
                lastX[arrayIndex] = xPos;
            }
            // store last vales for segment to connect
            lastY = yPos;
            // The stacked bottom of a point is its top position minus the mapped height from
            // getDataValueMappingHeight.
            lastBottomY = yPos - dataVal;
            // polygon contains data on last segment
            segmentAmt++;
        }
        // increment array to create new polygon
        arrayIndex++;

        return arrayIndex; // index points to unused array entry
    }

    protected Point2D getPointPosition(int i) {
        boolean valueNulls = pseudoModel
                .containsNulls(DataColumnType.VALUE, i);
        boolean keyNulls = pseudoModel.containsNulls(DataColumnType.KEY, i);
        // do not call pseudoModel.isValueNull here because we have to
        // detect if both or only either of the values is missing
        if (!valueNulls && !keyNulls) {
            return new Point2D(xMapper.map(getX(i)), yMapper.map(getY(i)));
        } else if (valueNulls) {
            Object yVal = pseudoModel.getValueAt(DataColumnType.VALUE, i);
            return (yVal != null) ? new Point2D(xMapper.map(getX(i)),
                    yMapper.map(yVal)) : null;
        } else {
            Object xVal = pseudoModel.getValueAt(DataColumnType.KEY, i);
            return (xVal != null) ? new Point2D(xMapper.map(xVal),
                    yMapper.map(getY(i))) : null;
        }
    }

    /**
     * Forms up a new polygon if the current one is not empty and returns its
     * index.
     * 
     * @param polygons
     *            the series polygons
     * @param firstX
     *            the mapped starting point of each segment
     * @param lastX
     *            the mapped ending point of each segment
     * @param bottomPolygons
     *            the base series polygons
     * @param arrayIndex
     *            the current polygon index
     * @return new polygon index
     */
    protected int formNewPolygon(Polygon2D[] polygons, double[] firstX,
            double[] lastX, Polygon2D[] bottomPolygons, int arrayIndex) {
        // An empty current polygon is reused, so repeated breaks (consecutive nulls or skipped
        // points) take no extra slot.
        if (!polygons[arrayIndex].isEmpty()) {
            arrayIndex++;
            polygons[arrayIndex] = new Polygon2D();
            if (isStacked()) {
                bottomPolygons[arrayIndex] = new Polygon2D();
            }
            firstX[arrayIndex] = 0;
            lastX[arrayIndex] = 0;
        }
        return arrayIndex;
    }

    protected double getDataValueMappingHeight(Object yVal, int i) {
        double dataVal;
        // for logarithmic and math mappers the height is measured from zero
        // or from the bottom value
        if ((yMapper instanceof LogAxisMapper)
                || (yMapper instanceof MathAxisMapper)) {
            double yZeroVal = yMapper.map(0.0);
            // A missing value takes its bottom from the bottom pseudo model. If that is also null,
            // mapped zero is kept.
            if (pseudoModel.containsNulls(DataColumnType.VALUE, i)) {
                if (isStacked()) {
                    Object value = pseudoModel.getBottomPseudoModel()
                            .getValueAt(DataColumnType.VALUE, i);
                    if (value != null) {
                        yZeroVal = yMapper.map(value);
                    }
                }
            } else if (isStacked()) {
                yZeroVal = yMapper.map(
                        ((StackedDataModel) model).getBottomValueAt(
                                DataColumnType.VALUE, i));
            }
            dataVal = yMapper.map(yVal) - yZeroVal;
        } else {
            dataVal = yMapper.map(yVal);
        }
        return dataVal;
    }

    protected boolean isStacked() {
        // A stacked model without a bottom model is drawn like an unstacked one.
        return ((model instanceof StackedDataModel) && (((StackedDataModel) model)
                .getBottomModel() != null));
    }

    protected boolean showNullPoints() {
        // Null areas are shown only when null values are enabled and the "null" style sets a
        // foreground or background.
        return ((style.getForeground("null") != null) || (style
                .getBackground("null") != null))
                && showNullValues;
    }
}
