package lt.selmera.chart.spc;

import java.util.Date;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.chart2D.series.AbstractLineSeries;
import lt.selmera.chart.chart2D.series.AbstractLineStrategy;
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
 * Line chart's strategy.
 *
 * @param <ChartProjector>
 *            In this case has to be no projection or two successive projections;
 */
public class SPCLineStrategy<ChartProjector extends Projector> extends AbstractLineStrategy<ChartProjector> {
    /**
     * Unique serial version identifier.
     */
    private static final long serialVersionUID = -9069059572311255950L;

    protected Orientation lineOrientation = Orientation.HORIZONTAL;
    /**
     * When true, polygon building stops at the first point that leaves the visible range.
     */
    protected boolean isSortedSeries = false;

    // Reused cached variables.
    /**
     * First point's X coordinate
     */
    protected double[] firstX;

    /**
     * Last point's X coordinate
     */
    protected double[] lastX;

    /**
     * Series polygon. If there are any undefined spaces between series, multiple polygons are used. On the other hand,
     * when series are stacked, even more polygons are used (one for each successive undefined area).
     */
    protected Polygon2D[] polygon;
    /**
     * Lower outline of each stacked polygon, parallel to polygon by index.
     */
    protected Polygon2D[] bottomPolygon;

    protected PseudoArrayDataModel pseudoModel;

    /**
     * Constructor.
     */
    public SPCLineStrategy() {
        // The line is connected by default.
        this.isConnected = true;
    }

    /**
     * Disposes line strategy.
     */
    @Override
    public void dispose() {
        // The dirty flag makes dispose run once until the strategy is marked dirty again.
        if (this.dirty) {
            this.metaModel = null;
            this.model = null;
            this.style = null;
            this.xMapper = null;
            this.yMapper = null;

            this.firstX = null;
            this.lastX = null;
            this.polygon = null;
            this.bottomPolygon = null;

            this.dirty = false;
        }
    }

    /**
     * Draws this {@linkplain SPCLineStrategy}
     *
     * @param g
     *            Graphics2D Object.
     * @param projector
     *            Data Projector.
     * @param mapper
     *            Axis mapper.
     * @param map
     *            Hotspot map.
     * @param highlight
     *            Specifies whether to draw highlighted line.
     * @param style
     *            The {@link Style} object which is used when painting line.
     * @param value
     *            The selected point to be highlighted.
     * @param series
     *            Chart series to be painted.
     */
    @Override
    public void draw(AbstractGraphics g, ChartProjector projector, PlaneMapper mapper, HotSpotMap map,
            boolean highlight, Style style, Object value, AbstractLineSeries<ChartProjector> series) {
        super.draw(g, projector, mapper, map, highlight, style, value, series);
        // Built after super.draw, so it wraps the model and mappers used for this draw; drawLine
        // and the polygon builder read it.
        this.pseudoModel = new PseudoArrayDataModel(this.model, this.xMapper, this.yMapper);
        this.drawLine(g, series);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point2D getLinePointByX(double x) {
        // Binary search over mapped X values; this assumes they rise with the index. lo and hi
        // always bracket the segment that holds x.
        int hi = getModel().getPointCount() - 1;
        int lo = 0;

        while ((hi - lo) > 1) {
            int mid = (hi + lo) / 2; // Perform a binary search to perform a quick search for the proper line
                                     // segment.
            double mappedX = xMapper.map(getX(mid));

            if (mappedX > x) { // Split left to midpoint.
                hi = mid;
            } else { // Split right of midpoint.
                lo = mid;
            }
        }

        double lowX = xMapper.map(getX(lo));
        double highX = xMapper.map(getX(hi));

        // Returns null when x falls outside the bracketing segment. Two points with the same
        // mapped X make the line undefined at that X.
        if (lowX <= x && highX >= x) {
            double lowY = yMapper.map(getY(lo));
            double highY = yMapper.map(getY(hi));
            double deltaX = (highX - lowX);

            if (deltaX != 0) {
                // Linear interpolation between the bracketing points. For example lowX 0.2, highX
                // 0.6, lowY 0.1, highY 0.5 and x 0.3 give 0.075 + 0.125 = 0.2.
                double y = (highX - x) / deltaX * lowY + (x - lowX) / deltaX * highY;
                return new Point2D(x, y);
            } else {
                throw new IllegalArgumentException("Invalid line data");
            }
        }
        return null;
    }

    /**
     * Determines line's direction. Discovers, whether line orientates vertically or horizontally. The criteria is the
     * position of points: if points in line are next to each other vertically, as opposed to one above the other, then
     * in the horizontal discretization of the screen, polygon would start to intersect itself, which would have
     * undesired drawing consequences. Hence, start points and end points must be cached additionally.
     */
    protected void determineLineDirection() {
        int pointCount = this.model.getPointCount();
        this.lineOrientation = Orientation.HORIZONTAL;
        Boolean ascending = null;

        // Only the first 10 records are sampled. Equal X values are ignored, and any reversal of X
        // direction makes the line vertical.
        for (int index = 1; index < pointCount && index < 10; index++) {
            Object x = this.getX(index);
            Object prevX = this.getX(index - 1);

            if ((x != null) && (prevX != null)) {
                double mappedX = this.xMapper.map(x);
                double mappedPrevX = this.xMapper.map(prevX);

                // Monotoneus data processing case only (no points with same X values)
                if (mappedX < mappedPrevX) {
                    if (ascending == null) {
                        ascending = false;
                    }
                    if (ascending) {
                        this.lineOrientation = Orientation.VERTICAL;
                        break;
                    }
                } else if (mappedX > mappedPrevX) {
                    if (ascending == null) {
                        ascending = true;
                    }
                    if (!ascending) {
                        this.lineOrientation = Orientation.VERTICAL;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Checks if data model is inverted so that data model must be traversed from high to low indexes
     *
     * @return true if the last defined mapped X value is lower than the first one
     */
    protected boolean isDataInverted() {
        int pointCount = this.model.getPointCount();

        if (pointCount == 0) {
            return false;
        }

        double firstMappedX = 0;
        double lastMappedX = 0;

        for (int index = 0; index < pointCount; index++) {
            Object x = this.getX(index);

            if (x != null) {
                firstMappedX = this.xMapper.map(x);
                break;
            }
        }

        for (int index = pointCount - 1; index > -1; index--) {
            Object x = this.getX(index);

            if (x != null) {
                lastMappedX = this.xMapper.map(x);
                break;
            }
        }

        // Records with null X are skipped at both ends; if every X is null, both values stay 0 and
        // the data counts as not inverted.
        return lastMappedX < firstMappedX;
    }

    /**
     * Paints data lines.
     *
     * @param graphics
     *            Graphics2D Object.
     * @param series
     *            Chart series to be painted.
     */
    protected synchronized void drawLine(AbstractGraphics graphics, AbstractLineSeries<ChartProjector> series) {
        // if data model is empty, don't paint anything
        if (this.model.getPointCount() == 0) {
            return;
        }

        ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
        Point2D point = new Point2D();

        // The null pass runs after the normal pass, so null-marked pieces are painted over the
        // regular line.
        int passCount = this.showNullPoints() ? 2 : 1;

        for (int pass = 0; pass < passCount; pass++) {
            boolean isNullPass = pass > 0;

            // The arrays are rebuilt on every pass because buildSeriesPolygons fills them from
            // index 0.
            this.initDrawing(); // Initiates reusable polygon array and other variables.

            int buildSeriesPolygons = this.buildSeriesPolygons(this.polygon, this.firstX, this.lastX, this.bottomPolygon, isNullPass);

            // Drawing series using new polygon construction (dealing with possible stacking, undefined values and
            // vertical projection cases.
            for (int polygonIndex = 0; polygonIndex < buildSeriesPolygons; polygonIndex++) {
                if (this.polygon[polygonIndex].isEmpty()) {
                    continue;
                }

                Polygon2D linePolygon; // Reserved for caching the line.

                if (this.cachingEnabled) {
                    linePolygon = this.cacheLines(this.polygon[polygonIndex].getXpoints(), this.polygon[polygonIndex].getYpoints(), this.polygon[polygonIndex].size());
                } else {
                    linePolygon = this.polygon[polygonIndex];
                }

                // Prepare fill polygon.
                Polygon2D fillPolygon = new Polygon2D(linePolygon.getXpoints(), linePolygon.getYpoints(), linePolygon.size());

                if (!this.isStacked()) {
                    // Adding other bottom points, so that the polygon is closed from below.
                    double mappedValue = this.yMapper.map(this.baseValue);
                    double mappedNullEnd = Math.max(Math.min(mappedValue, 1D), 0D);

                    // The baseline is added to the value range so the fill's lower edge is counted
                    // in the extents.
                    this.minMaxValues.get(DataColumnType.VALUE).setMinMax(mappedValue);

                    // Add the point from last point to base of projection.
                    this.planePoint = this.projectPoint(this.projector, this.tempPoint, this.planePoint, this.lastX[polygonIndex], mappedValue);
                    fillPolygon.addPoint(this.planePoint);

                    // Add the point from base of projection to the start point.
                    this.planePoint = this.projectPoint(this.projector, this.tempPoint, this.planePoint, this.firstX[polygonIndex], mappedValue);
                    fillPolygon.addPoint(this.planePoint);
                } else { // stacked line series
                    // Adding bottom polygon from last point to first (thus closing the polygon)
                    for (int i = this.bottomPolygon[polygonIndex].size() - 1; i >= 0; i--) {
                        fillPolygon.addPoint(this.bottomPolygon[polygonIndex].getPoint(i, point));
                    }
                }

                fillPolygon.close();

                if (isNullPass) {
                    ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, this.paintMode, fillPolygon, this.style, -1);
                    ShapePainter.paintOutline(graphics, SeriesPaintTags.NULL, linePolygon, this.style, -1);
                    chartObjectsMap.mapChartObject(series, SeriesPaintTags.NULL, fillPolygon);
                } else {
                    boolean paintFill = ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, this.paintMode, fillPolygon, this.style, -1);
                    ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, linePolygon, this.style, -1);

                    // When paintFill returns false, only a selection shape around the line is
                    // registered for hit testing.
                    if (!paintFill) { // Fill is transparent, then mark only line as selectable.
                        Polygon2D selection = ShapePainter.calculateSelection(linePolygon);
                        chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, selection);
                    } else { // Fill is not transparent, then mark the whole line as chart object.
                        chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, fillPolygon);
                    }
                }

                // A style flag "selection" of 1 also registers the fill area under the FOCUS tag.
                if (this.style.getFlag("selection") == 1) {
                    chartObjectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, fillPolygon);
                }
            }
        }
    }

    /**
     * Removes all unnecessary vertical points-pixels from the polygon. However, the start points and the end points
     * along the same vertical line are retained.
     *
     * @param xs
     *            points X coordinates
     * @param ys
     *            points Y coordinates
     * @param count
     *            the amount of points from start index
     * @return {@link Polygon2D} object with unnecessary points removed
     */
    protected Polygon2D cacheLines(double[] xs, double[] ys, int count) {
        // Collapses each run of points that share one X (one Y when vertical) into the run's first
        // point plus its max and min. For example (5,1),(5,4),(5,2),(6,3) yields
        // (5,1),(5,4),(5,2),(6,3), and a longer run still yields at most three points.
        Polygon2D result = new Polygon2D();

        double px = 0;
        double py = 0;
        int runLength = 0;

        if (this.lineOrientation == Orientation.HORIZONTAL) {
            double maxOther = -Double.MAX_VALUE;
            double minOther = Double.MAX_VALUE;

            for (int idx = 0; idx < count; idx++) {
                if (idx == 0) {
                    px = xs[idx];
                    py = ys[idx];
                } else {
                    if (DoubleComparator.equals(px, xs[idx])) {
                        // test only Y since line direction is horizontal
                        maxOther = Math.max(maxOther, ys[idx]);
                        minOther = Math.min(minOther, ys[idx]);
                        runLength++;

                        continue; // lots of points with same X detected continue the search
                    }

                    if (runLength > 0) {
                        // The max point is left out when it equals the run's first Y.
                        if (!DoubleComparator.equals(py, maxOther)) {
                            result.addPoint(px, maxOther);
                        }

                        // The min point is left out when it equals the Y of the point that ends
                        // the run.
                        if (!DoubleComparator.equals(ys[idx], minOther)) {
                            result.addPoint(px, minOther);
                        }

                        maxOther = -Double.MAX_VALUE;
                        minOther = Double.MAX_VALUE;
                        runLength = 0;
                    }

                    px = xs[idx];
                    py = ys[idx];
                }

                result.addPoint(px, py);
            }
        } else {
            double maxOther = -Double.MAX_VALUE;
            double minOther = Double.MAX_VALUE;

            for (int idx = 0; idx < count; idx++) {
                if (idx == 0) {
                    px = xs[idx];
                    py = ys[idx];
                } else {
                    if (DoubleComparator.equals(py, ys[idx])) {
                        // test only X since line direction is vertical
                        maxOther = Math.max(maxOther, xs[idx]);
                        minOther = Math.min(minOther, xs[idx]);
                        runLength++;

                        continue; // lots of points with same Y detected continue the search
                    }

                    if (runLength > 0) {
                        if (!DoubleComparator.equals(px, maxOther)) {
                            result.addPoint(maxOther, py);
                        }

                        if (!DoubleComparator.equals(xs[idx], minOther)) {
                            result.addPoint(minOther, py);
                        }

                        maxOther = -Double.MAX_VALUE;
                        minOther = Double.MAX_VALUE;
                        runLength = 0;
                    }

                    px = xs[idx];
                    py = ys[idx];
                }

                result.addPoint(px, py);
            }
        }

        return result;
    }

    /**
     * Prepares the reusable polygon arrays used by the painting routine.
     */
    protected void initDrawing() {
        int pointCount = this.model.getPointCount();

        if (pointCount == 0) {
            return;
        }

        // One slot per record. formNewPolygon reuses the current slot while it is empty.
        this.polygon = new Polygon2D[pointCount];
        this.firstX = new double[pointCount];
        this.lastX = new double[pointCount];

        if (this.isStacked()) {
            this.bottomPolygon = new Polygon2D[pointCount];
        } else {
            // An empty array when not stacked, because bottom polygons are only touched when
            // stacked.
            this.bottomPolygon = new Polygon2D[0];
        }

        if (this.cachingEnabled) {
            // Orientation is only read by cacheLines, so it is computed only when caching is on.
            this.determineLineDirection();
        }
    }

    /**
     * The start index is inclusive and the end index exclusive; subclasses can override both to
     * limit the range.
     */
    protected int getStartIndex() {
        return 0;
    }

    protected int getEndIndex() {
        return this.model.getPointCount();
    }

    /**
     * Binary search implementation to find closest X value to projected screen pixel value in value array.
     *
     * In case when there are a lot of records in model it is not feasible to iterate whole data model, instead it
     * iterates a small portion of data model which are possibly visible on screen. Notice, when series are stacked this
     * index changes - stacked series need to be completed in order to connect them.
     *
     * @param key
     *            the desired search Key
     * @return index of data model record that is "higher then"
     */
    @Deprecated
    protected int binarySearch(Object key) {
        if (this.model.getPointCount() > 0) {
            if (key instanceof Number) {
                int startIndex = 0;
                int endIndex = this.model.getPointCount() - 1;
                int piviotIndex = 0;

                while (startIndex <= endIndex) {
                    // Computes the midpoint without adding the two bounds; for example start 4 and
                    // end 9 give 2 + 4 = 6.
                    piviotIndex = (int) Math.floor((endIndex - startIndex) / 2D) + startIndex;

                    Number piviotValue = (Number) this.getValue(piviotIndex);

                    // A null pivot value ends the search and returns the point count, which means
                    // past the end.
                    if (piviotValue == null) {
                        return this.model.getPointCount();
                    }

                    if (DoubleComparator.equals(((Number) key).doubleValue(), piviotValue.doubleValue())) {
                        return piviotIndex;
                    }

                    if (((Number) key).doubleValue() < piviotValue.doubleValue()) {
                        endIndex = piviotIndex - 1;
                    } else {
                        startIndex = piviotIndex + 1;
                    }
                }

                // No exact match: startIndex is the first index whose value is greater than the
                // key.
                return startIndex;
            } else if (key instanceof Date) {
                int startIndex = 0;
                int endIndex = this.model.getPointCount() - 1;
                int piviot = 0;

                while (startIndex <= endIndex) {
                    piviot = (int) Math.floor((endIndex - startIndex) / 2D) + startIndex;

                    Date piviotValue = (Date) this.getValue(piviot);

                    if (piviotValue == null) {
                        return this.model.getPointCount();
                    }

                    if (((Date) key).getTime() == piviotValue.getTime()) {
                        return piviot;
                    }

                    if (((Date) key).getTime() < piviotValue.getTime()) {
                        endIndex = piviot - 1;
                    } else {
                        startIndex = piviot + 1;
                    }
                }

                return startIndex;
            }
        }

        // An empty model, or a key that is neither a Number nor a Date, gives 0.
        return 0;
    }

    /**
     * Gets the record value along the line's orientation axis.
     *
     * @param index
     *            model's record counter
     * @return Y value for vertical lines, X value otherwise
     */
    protected Object getValue(int index) {
        return this.lineOrientation == Orientation.VERTICAL ? this.getY(index) : this.getX(index);
    }

    /**
     * Algorithm that builds polygons for series so that each polygon is bound to projected axis. With 3D projection
     * series can have invisible backside or polygons that are invisible (due to null values, or data that is not
     * complete, to allow projection). Furthermore, if projection ends reach screen projection's edges (0..1 in plane
     * mapping), instead of drawing infinite polygons next to the page, the points are closed without causing any
     * artifacts.
     *
     * @param polygons
     *            Reused {@link Polygon2D} object array, which is used for rendering series
     * @param firstX
     *            storage array for first points on polygon mapped X value
     * @param lastX
     *            storage array for last points on polygon mapped X value
     * @param bottomPolygons
     *            when layer is stacked to prevent possible gaps between layers are filled.
     * @param breakPolygon
     *            when there are polygons after points with null values are overlayed the null points need to form a
     *            closed area
     * @return amount of polygons that were linked to the projection
     */
    private int buildSeriesPolygons(Polygon2D[] polygons, double[] firstX, double[] lastX, Polygon2D[] bottomPolygons, boolean breakPolygon) {
        int pointCount = this.model.getPointCount();
        double prevMappedY = 0d;
        double prevBottomY = 0d;

        boolean dataInverted = this.isDataInverted();

        Point2D point = new Point2D();

        int index;
        int direction = 0;
        int polygonIndex = 0;
        polygons[polygonIndex] = new Polygon2D();

        if (this.isStacked()) {
            bottomPolygons[polygonIndex] = new Polygon2D();
        }

        firstX[polygonIndex] = 0d;
        lastX[polygonIndex] = 0d;

        boolean breakLast = true;
        int startIdx = this.getStartIndex();
        int endIdx = this.getEndIndex();

        for (index = startIdx; index < endIdx; index++) {
            // When the data is inverted, records are read from the end so polygons grow toward
            // higher mapped X; for example with 5 points, index 0 reads record 4.
            int di = dataInverted ? pointCount - index - 1 : index;
            Object xValue = this.getX(di);
            Object yValue = this.getY(di);

            if (breakPolygon) {
                boolean keyNulls = this.pseudoModel.containsNulls(DataColumnType.KEY, di);
                boolean valNulls = this.pseudoModel.containsNulls(DataColumnType.VALUE, di);

                if (!keyNulls && !valNulls) {
                    if ((xValue != null) && (yValue != null)) {
                        // Deciding where to place break point, if there are not null values ranging along key or value
                        // axis.
                        int breakInInverseDataModel = dataInverted ? di + 1 : di - 1;
                        int breakInDataModel = dataInverted ? di - 1 : di + 1;

                        // In the null pass a defined point is skipped unless a neighbour holds
                        // nulls: while breakLast is true the next record in traversal order is
                        // checked, otherwise the previous one. A neighbour outside [startIdx,
                        // endIdx) counts as having no nulls.
                        if ((!breakLast || breakInDataModel < startIdx || breakInDataModel >= endIdx
                                || !pseudoModel.containsNulls(DataColumnType.KEY, breakInDataModel)
                                        && !pseudoModel.containsNulls(DataColumnType.VALUE, breakInDataModel))
                                && (breakLast || breakInInverseDataModel < startIdx || breakInInverseDataModel >= endIdx
                                        || !pseudoModel.containsNulls(DataColumnType.KEY, breakInInverseDataModel)
                                                && !pseudoModel.containsNulls(DataColumnType.VALUE, breakInInverseDataModel))) {
                            // No neighbouring null point on the relevant side, so this point is not drawn in the null
                            // pass.
                            direction = 0;
                            polygonIndex = this.formNewPolygon(polygons, firstX, lastX, bottomPolygons, polygonIndex);
                            continue;
                        }

                        // A null span opens at this point, so it starts a fresh polygon holding
                        // only the span's own points.
                        if (breakLast) {
                            direction = 0;
                            polygonIndex = this.formNewPolygon(polygons, firstX, lastX, bottomPolygons, polygonIndex);
                        }

                        // breakLast always flips from true to false here, as the null span opens.
                        // From false it flips back to true only when the next record has no nulls,
                        // so this point closes the span.
                        if (breakLast || breakInDataModel < startIdx || breakInDataModel >= endIdx
                                || !pseudoModel.containsNulls(DataColumnType.KEY, breakInDataModel)
                                        && !pseudoModel.containsNulls(DataColumnType.VALUE, breakInDataModel)) {
                            breakLast = !breakLast;
                        }
                    }
                } else { // There are either key or value axis undefined data points, which means, that they need
                         // to be crossed out.
                    if (this.pseudoModel.isValueNull(di)) {
                        continue;
                    }

                    if (keyNulls) {
                        xValue = this.pseudoModel.getValueAt(DataColumnType.KEY, di);
                    }
                    if (valNulls) {
                        yValue = this.pseudoModel.getValueAt(DataColumnType.VALUE, di);
                    }

                    if ((xValue == null) || (yValue == null)) {
                        continue; // undefined values crossed out, value is still null therefore skipping
                    }

                    // Inside a null span, the next defined point must close the span.
                    if (breakLast) {
                        breakLast = false;
                    }
                }
            } else {
                // In the normal pass, records with null key or value are left out. They split the
                // polygon only when null values are shown; otherwise the line joins across the
                // gap.
                if (this.pseudoModel.containsNulls(DataColumnType.KEY, di)
                        || this.pseudoModel.containsNulls(DataColumnType.VALUE, di)) {
                    // Breaking polygons for null values to display empty space for null points.
                    if (showNullValues) {
                        direction = 0;
                        polygonIndex = this.formNewPolygon(polygons, firstX, lastX, bottomPolygons, polygonIndex);
                    }

                    continue;
                }
            }

            double mappedX = this.xMapper.map(xValue);

            double mappedY = this.yMapper.map(yValue);
            double dataValueHeight = this.getDataValueMappingHeight(yValue, di);

            this.minMaxValues.get(DataColumnType.KEY).setMinMax(mappedX);
            this.minMaxValues.get(DataColumnType.VALUE).setMinMax(mappedY);

            // add points into polygon
            if ((mappedX >= 0 && mappedX <= 1) && polygons[polygonIndex].isEmpty()) { // X is visible and the polygon has
                                                                                      // no points added at all
                firstX[polygonIndex] = mappedX;

                // A non-zero direction means an earlier off-screen point exists in this run, so
                // the line must enter from the edge and not start at this point.
                if (direction != 0) { // line has been added before, therefore one must ensure that polygon projection
                                      // starts on from edge and not midway.
                    double edgePoint = lastX[polygonIndex] <= 0 ? 0 : 1;
                    // Linear interpolation of the segment to the screen edge. For example lastX
                    // -0.2, prevMappedY 0.4, mappedX 0.2, mappedY 0.8 gives slope 1, edgePoint 0
                    // and edgeValue 0.6.
                    double edgeValue = ((mappedY - prevMappedY) / (mappedX - lastX[polygonIndex])) * (edgePoint - lastX[polygonIndex]) + prevMappedY;

                    firstX[polygonIndex] = edgePoint;

                    // adding start point to series, if series drawing starts from the beginning of layout (0 in mapper)
                    if (polygons[polygonIndex].size() == 0 && polygonIndex == 0) {
                        this.projectPoint(this.projector, this.tempPoint, this.planePoint, 0.0d, edgeValue);
                        polygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);
                    }

                    // adding edge point to series, to complete series into drawing.
                    this.projectPoint(this.projector, this.tempPoint, this.planePoint, edgePoint, edgeValue);
                    polygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);

                    // performing edge correction for stacked series
                    if (this.isStacked()) {
                        // The bottom outline is interpolated the same way, from the previous
                        // bottom to this point's bottom (mappedY minus its height).
                        double bottomValue = ((mappedY - dataValueHeight - prevBottomY) / (mappedX - lastX[polygonIndex])) * (edgePoint - lastX[polygonIndex]) + prevBottomY;
                        this.planePoint = this.projectPoint(this.projector, this.tempPoint, this.planePoint, edgePoint, bottomValue);
                        bottomPolygons[polygonIndex].addPoint(this.planePoint);
                    }
                }
            } else if (!((mappedX < 0) || (mappedX > 1)) || polygons[polygonIndex].isEmpty()) {
                // Both the previous and the current point are off screen but on opposite sides, so
                // the segment crosses the whole visible range. It gets an entry edge point and an
                // exit edge point, then the polygon is closed.
                if (((mappedX < 0) || (mappedX > 1)) && polygons[polygonIndex].isEmpty()
                        && (direction != 0 && (lastX[polygonIndex] < 0) && (mappedX > 1D)
                                || (lastX[polygonIndex] > 1D) && (mappedX < 0D))) {
                    // if projection is traversing so that there are sign changes in X coordinate, then there is a
                    // possibility, that projection will spill out of the screen
                    double edgePoint = lastX[polygonIndex] <= 0 ? 0 : 1;
                    double edgeValue = ((mappedY - prevMappedY) / (mappedX - lastX[polygonIndex])) * (edgePoint - lastX[polygonIndex]) + prevMappedY;

                    firstX[polygonIndex] = edgePoint;

                    // adding start point to series, if series drawing starts from the beginning of layout (0 in mapper)
                    if (polygons[polygonIndex].size() == 0 && polygonIndex == 0) {
                        this.projectPoint(this.projector, this.tempPoint, this.planePoint, 0.0d, edgeValue);
                        polygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);
                    }

                    // adding edge point to series, to complete series into drawing.
                    this.projectPoint(this.projector, this.tempPoint, this.planePoint, edgePoint, edgeValue);
                    polygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);

                    // performing edge correction for stacked series
                    if (this.isStacked()) {
                        double bottomValue = ((mappedY - dataValueHeight - prevBottomY) / (mappedX - lastX[polygonIndex])) * (edgePoint - lastX[polygonIndex]) + prevBottomY;
                        this.projectPoint(this.projector, this.tempPoint, this.planePoint, edgePoint, bottomValue);
                        bottomPolygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);
                    }

                    // Second crossing: the exit edge on the side where the current point lies.
                    edgePoint = mappedX < 0 ? 0 : 1;
                    edgeValue = ((mappedY - prevMappedY) / (mappedX - lastX[polygonIndex])) * (edgePoint - lastX[polygonIndex]) + prevMappedY;

                    // adding edge point to series, to complete series into drawing.
                    this.projectPoint(this.projector, this.tempPoint, this.planePoint, edgePoint, edgeValue);
                    polygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);

                    // performing edge correction for stacked series
                    if (this.isStacked()) {
                        double bottomValue = ((mappedY - dataValueHeight - prevBottomY) / (mappedX - lastX[polygonIndex])) * (edgePoint - lastX[polygonIndex]) + prevBottomY;
                        this.projectPoint(this.projector, this.tempPoint, this.planePoint, edgePoint, bottomValue);
                        bottomPolygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);
                    }

                    lastX[polygonIndex] = edgePoint; // Overwriting last point

                    direction = 0; // From this point on the last point will be the last point of same polygon

                    // Since screen projection exceeded creating new polygon (two overflow points are enough)
                    polygonIndex = this.formNewPolygon(polygons, firstX, lastX, bottomPolygons, polygonIndex);

                    // With X-sorted data, no later point can come back into view, so the remaining
                    // records are not visited.
                    if (this.isSortedSeries) {
                        break; // if points are sorted along X-axis then no more points can be revealed in drawing
                    }
                }
            } else {
                // last MapperX was visible without polygon overflow points, and the current MapperX is beyond the
                // visible range.
                double edgePoint = mappedX < 0 ? 0 : 1;
                double edgeValue = ((mappedY - prevMappedY) / (mappedX - lastX[polygonIndex])) * (edgePoint - lastX[polygonIndex]) + prevMappedY;

                // adding start point to series, if series drawing starts from the beginning of layout (0 in mapper)
                if (polygons[polygonIndex].size() == 0 && polygonIndex == 0) {
                    this.projectPoint(this.projector, this.tempPoint, this.planePoint, 0.0d, edgeValue);
                    polygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);
                }

                // adding edge point to series, to complete series into drawing (connecting points).
                this.projectPoint(this.projector, this.tempPoint, this.planePoint, edgePoint, edgeValue);
                polygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);

                // performing edge correction for stacked series (connecting bottom points on the layout's edge)
                if (this.isStacked()) {
                    double bottomValue = ((mappedY - dataValueHeight - prevBottomY) / (mappedX - lastX[polygonIndex])) * (edgePoint - lastX[polygonIndex]) + prevBottomY;
                    this.planePoint = this.projectPoint(this.projector, this.tempPoint, this.planePoint, edgePoint, bottomValue);
                    bottomPolygons[polygonIndex].addPoint(this.planePoint);
                }

                lastX[polygonIndex] = edgePoint;

                direction = 0; // from this point on the last point will be last point of alligned polygon

                // Since screen projection exceeded creating new polygon (two overflow points are enough)
                polygonIndex = this.formNewPolygon(polygons, firstX, lastX, bottomPolygons, polygonIndex);

                if (this.isSortedSeries) { // If points are sorted along X axis, then no more points can return back to
                                           // visible range.
                    break;
                }
            }

            if ((mappedX >= 0) && (mappedX <= 1)) {
                // adding start point to series, if series drawing starts from 0 coordinates (from the beginning of
                // layout)
                if (polygons[polygonIndex].size() == 0 && polygonIndex == 0) {
                    this.projectPoint(this.projector, this.tempPoint, this.planePoint, 0.0d, mappedY);
                    polygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);
                }

                this.projectPoint(this.projector, this.tempPoint, this.planePoint, mappedX, mappedY);
                polygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);

                if (this.isStacked()) {
                    // The stacked layer's bottom edge lies one value height below its top.
                    this.planePoint = this.projectPoint(this.projector, this.tempPoint, this.planePoint, mappedX, mappedY - dataValueHeight);
                    bottomPolygons[polygonIndex].addPoint(this.planePoint.x, this.planePoint.y);
                }
            }

            // Cache end point's X position, if it is the last point of polygon to calculate overlays over 0/1
            // coordinates.
            if ((index == pointCount - 1) || (getX(index + 1) != null) || (getY(index + 1) != null)) {
                lastX[polygonIndex] = mappedX;
            }

            // Kept for edge interpolation of the next point; direction counts points since the
            // last polygon break.
            prevMappedY = mappedY;
            prevBottomY = mappedY - dataValueHeight;
            direction++;
        }

        // Check if end polygons (last two parts of polygon) are drawn in respect to orthogonal axis and are visible. If
        // the last point (not last point drawn)
        // of a polygon is not drawn, then it is simply tagged along the edge.
        for (int pIndex = polygonIndex; pIndex >= 0; pIndex--) {
            if (polygons[pIndex].size() > 0) {
                boolean correction = false;
                for (int polygonPointIndex = polygons[pIndex].size() - 1; polygonPointIndex >= 0; polygonPointIndex--) {
                    point = polygons[pIndex].getPoint(polygonPointIndex, point);

                    if (point != null) {
                        this.projectPoint(this.projector, this.tempPoint, this.planePoint, 1D, 0D); // mapping y is
                                                                                                    // discarded here.
                        point.x = this.planePoint.x;
                        polygons[pIndex].addPoint(point);
                        correction = true;
                        break;
                    }
                }

                if (correction) {
                    break;
                }
            }
        }

        // Converts the last used index into a polygon count.
        polygonIndex++;
        return polygonIndex;
    }

    /**
     * Gets point on XY plane.
     *
     * @param index
     *            model's record counter.
     * @return point {@link Point2D} on XY plane.
     */
    protected Point2D getPointPosition(int index) {
        boolean nullValue = pseudoModel.containsNulls(DataColumnType.VALUE, index);

        // Both key and value are defined, so the point is mapped directly.
        if (!(nullValue || pseudoModel.containsNulls(DataColumnType.KEY, index))) {
            return new Point2D(this.xMapper.map(this.getX(index)), this.yMapper.map(this.getY(index)));
        }

        if (nullValue) {
            Object value = pseudoModel.getValueAt(DataColumnType.VALUE, index);

            if (value != null) {
                return new Point2D(this.xMapper.map(this.getX(index)), this.yMapper.map(value));
            }
        }

        // Null when the key is null, or when the value is null and has no pseudo value.
        return null;
    }

    /**
     * Adds new polygon into array of {@link Polygon2D} so that next point drawing will be directed to new polygon.
     *
     * @param polygons
     *            polygon buffer
     * @param firstX
     *            storage array for first points on polygon mapped X value
     * @param lastX
     *            storage array for last points on polygon mapped X value
     * @param bottomPolygons
     *            when layer is stacked to prevent possible gaps between layers gaps are filled.
     * @param polygonIndex
     *            possibly last valid polygon id.
     * @return next id of polygon
     */
    protected int formNewPolygon(Polygon2D[] polygons, double[] firstX, double[] lastX, Polygon2D[] bottomPolygons, int polygonIndex) {
        // Empty polygons are reused, so repeated breaks never leave empty slots between drawn
        // polygons.
        if (!polygons[polygonIndex].isEmpty()) { // a new polygon is started only if the current one has points
            polygonIndex++;
            polygons[polygonIndex] = new Polygon2D();

            if (this.isStacked()) {
                bottomPolygons[polygonIndex] = new Polygon2D();
            }

            firstX[polygonIndex] = 0d;
            lastX[polygonIndex] = 0d;
        }

        return polygonIndex;
    }

    /**
     * Gets data value mapping height. For stacked series this height is culmulative, i.e. when using vertical alignment
     * each column's top is the previous column's bottom, with this heighgt.
     *
     * @param yValue
     *            series value.
     * @param index
     *            in model index
     * @return height (mapped distance) of data label (value at {@link DataColumnType#VALUE})
     */
    protected double getDataValueMappingHeight(Object yValue, int index) {
        // For log and math mappers, the height is measured from mapped zero, or from the layer
        // below when stacked. Other mappers return the mapped value itself.
        if ((this.yMapper instanceof LogAxisMapper) || (this.yMapper instanceof MathAxisMapper)) {
            double mappedZero = this.yMapper.map(0D);

            // For a null value in a stacked series, the bottom comes from the bottom pseudo model;
            // if that is also null, mapped zero is used.
            if (this.pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
                if (this.isStacked()) {
                    Object bottomValue = this.pseudoModel.getBottomPseudoModel().getValueAt(DataColumnType.VALUE, index);

                    if (bottomValue != null) {
                        mappedZero = this.yMapper.map(bottomValue);
                    }
                }
            } else {
                if (this.isStacked()) {
                    mappedZero = this.yMapper.map(((StackedDataModel) this.model).getBottomValueAt(DataColumnType.VALUE, index));
                }
            }

            return this.yMapper.map(yValue) - mappedZero;
        } else {
            return this.yMapper.map(yValue);
        }
    }

    /**
     * Checks, whether stacked series are used.
     *
     * @return <code>true</code> in case when stacked series are used, <code>false</code> otherwise
     */
    protected boolean isStacked() {
        // A stacked model with no bottom model is drawn like an unstacked series, closed down to
        // baseValue.
        return (this.model instanceof StackedDataModel) && (((StackedDataModel) this.model).getBottomModel() != null);
    }

    /**
     * Gets whether to display null values.
     *
     * @return <code>true</code> in case when null values should be displayed, <code>false</code> otherwise
     */
    protected boolean showNullPoints() {
        // Null points are shown only when the style defines a "null" foreground or background and
        // null values are enabled.
        return (this.style.getForeground("null") != null
                || this.style.getBackground("null") != null) && this.showNullValues;
    }
}
