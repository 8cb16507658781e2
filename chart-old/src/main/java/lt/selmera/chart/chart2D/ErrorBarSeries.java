package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Chart;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * <p>Encapsulates a series consisting
 * of multiple error bars, one for each
 * data point of an <tt>ErrorBarDataModel</tt>.
 */
public class ErrorBarSeries extends BarSeries {

    /**
     * The default style drawing both the upper (right)
     * and the lower (left) error.
     */
    public static final int DEFAULT_STYLE = 0;

    /**
     * As <tt>DEFAULT_STYLE</tt> but drawing only
     * the upper (right) error.
     */
    public static final int UPPER_ERROR_STYLE = 1;

    /**
     * Same as <tt>UPPER_ERROR_STYLE</tt>.
     */
    public static final int RIGHT_ERROR_STYLE = 1;

    /**
     * As <tt>DEFAULT_STYLE</tt> but drawing only
     * the lower (left) error.
     */
    public static final int LOWER_ERROR_STYLE = 2;

    /**
     * Same as <tt>LOWER_ERROR_STYLE</tt>.
     */
    public static final int LEFT_ERROR_STYLE = 2;

    /**
     * The model providing the data this series displays.
     */
    protected final ErrorBarDataModel model;
    /**
     * The series managers, keyed by the y axis mapper of their series.
     */
    private static final Hashtable managers = new Hashtable();
    /**
     * The key under which <em>this</em> error bar series is registered in the
     * <tt>managers</tt> table.
     */
    private final Object managerKey;
    /**
     * A table caching the inter-group spacings that are in use for a particular chart.
     */
    protected static final Hashtable seriesSpacings = new Hashtable();
    /**
     * A table caching the inter-bar spacings that are in use for a particular chart.
     */
    protected static final Hashtable barSpacings = new Hashtable();

    /**
     * One of the error bar styles
     * <tt>DEFAULT_STYLE</tt>,
     * <tt>UPPER_ERROR_STYLE</tt>, or
     * <tt>LOWER_ERROR_STYLE</tt>.
     */
    private int errorBarStyle = DEFAULT_STYLE;

    /**
     * Constructor.
     *
     * @param data    the model providing the data this series displays.
     * @param mapper  the planemapper this series employs to express position.
     * @param xmapper the mapper this series employs to scale coordinate values along the first dimension.
     * @param ymapper the mapper this series employs to scale coordinate values along the second dimension.
     */
    public ErrorBarSeries(ErrorBarDataModel data,
                          PlaneMapper mapper,
                          AxisMapper xmapper,
                          AxisMapper ymapper) {
        super(data, mapper, xmapper, ymapper);
        style.setTag("errorBars");
        // The key is the y axis mapper, so all error bar series sharing one y mapper share one
        // manager and are laid out together.
        this.managerKey = this.yMapper;
        // Only the first series on a given y mapper creates the manager; later ones reuse it.
        if (ErrorBarSeries.managers.containsKey(this.managerKey) == false) {
            ErrorBarSeries.managers.put(this.managerKey, new ErrorBarSeriesManager());
        }
        this.model = data;

        // Use the fill color as the whisker outline color.
        this.style.setColor("outline", this.style.getColor("fill"));

        // Called from the constructor, so an override runs before any field initializers of a
        // subclass.
        this.initLegendSymbol();
    }

    /**
     * Constructor.
     *
     * @param data  the model providing the data that is to be visualized.
     * @param axis1 the first axis to which data are related.
     * @param axis2 the second axis to which data is related.
     */
    public ErrorBarSeries(ErrorBarDataModel data,
                          Axis2D axis1,
                          Axis2D axis2) {
        this(data, new PlaneMapper2D(), axis1.getMapper(), axis2.getMapper());
    }

    /**
     * Initializes the legend symbol stuff.
     */
    protected void initLegendSymbol() {
        this.symbol = null;
    }

    /**
     * This implementation creates nothing.
     *
     * @param section
     */
    public LegendSymbol createLegendSymbol(int section) {
        return null;
    }

    /**
     * This implementation creates no legend entries.
     */
    public Legend.Entry[] createLegendEntries() {
        return null;
    }

    /**
     * Activates and registers this series with its manager.
     */
    protected void activate() {
        super.activate();
        // A series is only registered while attached to a chart, so one activated without a chart
        // takes no part in layout.
        if (this.chart() != null) {
            if (ErrorBarSeries.managers.get(this.managerKey) != null) {
                ((ErrorBarSeriesManager) managers.get(this.managerKey)).addSeries(this);
            }
        }
    }

    /**
     * Deactivates this series and de-registers it from its manager.
     */
    protected void deactivate() {
        // Deregisters before super.deactivate, whether or not a chart is attached.
        if (ErrorBarSeries.managers.get(this.managerKey) != null) {
            ((ErrorBarSeriesManager) managers.get(this.managerKey)).removeSeries(this);
        }
        super.deactivate();
    }

    /**
     * Lays out the bars of <em>all</em> registered
     * instances of <tt>ErrorBarSeries</tt> for a provided chart.
     *
     * @param chart the chart for which to lay out all registered bars.
     */
    public static void layout(Chart chart) {
        // Lays out every manager in the static table; each one receives the given chart.
        ErrorBarSeriesManager[] mgrArray = ErrorBarSeries.getManagerArray();
        for (int i = 0; i < mgrArray.length; i++) {
            mgrArray[i].layoutBars(chart);
        }
    }

    /**
     * Sets the relative series spacing for a particular chart.
     *
     * @param chart   the chart for which this spacing is to be set.
     * @param spacing the relative spacing between bar groups, clamped to <tt>[0 .. 1]</tt>.
     */
    public static void setSeriesSpacing(Chart chart, float spacing) {
        // Clamps to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0. NaN passes both tests and is
        // stored as is.
        if (spacing > 1.f) {
            spacing = 1.f;
        }
        ;
        if (spacing < 0.f) {
            spacing = 0.f;
        }
        ;
        // Stored per chart in a static table until removePropertiesFor removes it.
        ErrorBarSeries.seriesSpacings.put(chart, new Float(spacing));
    }

    /**
     * Sets the relative bar spacing for all bars that have been registered at the
     * provided chart.
     *
     * @param chart   the chart for which this spacing is to be set.
     * @param spacing the relative spacing, clamped to <tt>[0 .. 1]</tt>.
     */
    public static void setBarSpacing(Chart chart, float spacing) {
        // Same clamping as setSeriesSpacing.
        if (spacing > 1.f) {
            spacing = 1.f;
        }
        ;
        if (spacing < 0.f) {
            spacing = 0.f;
        }
        ;
        ErrorBarSeries.barSpacings.put(chart, new Float(spacing));
    }

    /**
     * Get series spacing for a particular chart.
     *
     * @param chart the chart for which to get the spacing.
     * @return the relative spacing <tt>[0.f .. 1.f]</tt>, <tt>0.2f</tt> if none was set.
     */
    public static float getSeriesSpacing(Chart chart) {
        Float I = (Float) ErrorBarSeries.seriesSpacings.get(chart);
        if (I != null) {
            return (float) I;
        }
        return 0.2f;
    }

    /**
     * Get bar spacing for a particular chart.
     *
     * @param chart the chart for which to get the spacing.
     * @return the relative spacing <tt>[0.f .. 1.f]</tt>, <tt>0.3f</tt> if none was set.
     */
    public static float getBarSpacing(Chart chart) {
        Float I = (Float) ErrorBarSeries.barSpacings.get(chart);
        if (I != null) {
            return (float) I;
        }
        return 0.3f;
    }

    /**
     * Removes the inter-group and inter-bar spacing of the specified
     * chart as cached in the class managing tables.
     *
     * @param chart the chart for which the spacings are to be cleared.
     */
    public static void removePropertiesFor(Chart chart) {
        // Clears only the spacings; manager registrations are untouched.
        ErrorBarSeries.seriesSpacings.remove(chart);
        ErrorBarSeries.barSpacings.remove(chart);
    }

    /**
     * Draws all error bars.
     *
     * @param g  the graphics context in which to draw.
     * @param rc the render context to use.
     */
    private void drawErrorBars(Graphics g,
                               ErrorRenderContext rc) {
        this.clipList = new IndexedClipList();

        // Symmetric models need x, y and the symmetric error; asymmetric ones need x, y and both
        // errors. An index with any of these null draws nothing and gets no clip entry.
        for (int i = 0; i < model.getValueCount(); i++) {

            if (this.model.isSymmetric()) {
                if (model.getXValueAt(i) == null || model.getYValueAt(i) == null || model.getSymmetricErrorAt(i) == null)
                    continue;
            } else {
                if (model.getXValueAt(i) == null || model.getYValueAt(i) == null || model.getPositiveErrorAt(i) == null || model.getNegativeErrorAt(i) == null)
                    continue;
            }

            // barContextAt hands back the same shared object for every index, so erc is valid only
            // until the next barContextAt call.
            ErrorBarRenderContext erc = rc.barContextAt(i);

            double x = ErrorBarRenderContext.getXCoord(erc);

            // skip bars before the visible range, stop after it
            if (x + rc.barWidth < 0.0) continue;

            // Stops at the first bar whose left edge lies past the right edge (x > 1.0), so every
            // later index is skipped; this assumes the model's x values ascend with the index.
            if (x > 1.0) return;


            Rectangle r = erc.barRectangle();

            // The per-bar style state is the index as text, for example "3".
            String state = "" + i;
            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke(state));
            g.setColor(this.style.getColor(state, "outline"));

            boolean positiveMarker = (this.style.getObject("positiveMarker") != null);
            boolean negativeMarker = (this.style.getObject("negativeMarker") != null);

            if (!rc.vertical) {

                // Any style value other than UPPER_ERROR_STYLE draws the negative half. Because of
                // these != tests, an unknown style value draws both halves, like DEFAULT_STYLE.
                if (this.errorBarStyle != UPPER_ERROR_STYLE) {
                    // draw negative error indicator:
                    if (negativeMarker == false) {
                        g.drawLine(
                            r.x, r.y,
                            r.x, r.y + r.height);
                    }
                    // The two halves meet at the middle. With r.width 7 they cover r.x..r.x+3 and
                    // r.x+4..r.x+7; with an even width of 6 both halves include r.x+3. The centre
                    // line y = (2 * r.y + r.height) / 2 uses integer division, so y 10 and height
                    // 5 give 12.
                    g.drawLine(
                        r.x, (2 * r.y + r.height) / 2,
                        (int) (r.x + java.lang.Math.floor(r.width / 2.)), (2 * r.y + r.height) / 2);
                }

                // draw positive error indicator:
                if (this.errorBarStyle != LOWER_ERROR_STYLE) {
                    if (positiveMarker == false) {
                        g.drawLine(
                            r.x + r.width, r.y,
                            r.x + r.width, r.y + r.height);
                    }
                    g.drawLine(
                        (int) (r.x + java.lang.Math.ceil(r.width / 2.)), (2 * r.y + r.height) / 2,
                        r.x + r.width, (2 * r.y + r.height) / 2);
                }
            } else {
                // Vertical bars put the positive end at r.y (top) and the negative end at r.y +
                // r.height. The halves use floor for the upper half and ceil for the lower half.
                if (this.errorBarStyle != UPPER_ERROR_STYLE) {
                    // draw negative error indicator:
                    if (negativeMarker == false) {
                        g.drawLine(
                            r.x, r.y + r.height,
                            r.x + r.width, r.y + r.height);
                    }
                    g.drawLine(
                        (2 * r.x + r.width) / 2, (int) (r.y + java.lang.Math.ceil(r.height / 2.)),
                        (2 * r.x + r.width) / 2, r.y + r.height);
                }

                // draw positive error indicator:
                if (this.errorBarStyle != LOWER_ERROR_STYLE) {
                    if (positiveMarker == false) {
                        g.drawLine(
                            r.x, r.y,
                            r.x + r.width, r.y);
                    }
                    g.drawLine(
                        (2 * r.x + r.width) / 2, r.y,
                        (2 * r.x + r.width) / 2, (int) (r.y + java.lang.Math.floor(r.height / 2.)));
                }
            }

            // Markers are drawn after the lines so they sit on top, and only for the ends the
            // error bar style shows.
            if (negativeMarker) if (this.errorBarStyle != UPPER_ERROR_STYLE) this.drawNegativeMarker(g, i);
            if (positiveMarker) if (this.errorBarStyle != LOWER_ERROR_STYLE) this.drawPositiveMarker(g, i);
            if (this.style.getObject("centerMarker") != null) this.drawCenterMarker(g, i);

            Graphics2DFallback.strategy.setStroke(g, null);

            // Enlarge the bounds by one pixel and add them to the clipList.
            r.width++;
            // The lines at r.x + r.width and r.y + r.height fall one pixel beyond a Rectangle of
            // that size, so the bounds grow by one to include them.
            r.height++;
            // Clip entries are keyed by data index; the list is rebuilt on every draw, so only
            // bars drawn this pass have entries.
            this.clipList.add(i, r);
        }
    }

    /**
     * Computes the bounds for the error bars in an index range.
     *
     * @return the bounds of the region which needs to be redrawn whenever this series needs to update.
     */
    private Rectangle computeBounds(
        int firstIndex,
        int lastIndex
    ) {
        java.awt.Graphics g = this.chart().container().getUpdateGraphics();
        Graphics2DFallback.strategy.setHints(g, this.style.getRenderingHints());

        ErrorRenderContext rc = new ErrorRenderContext();

        Rectangle r = null;

        // Limits the range to existing indices. For example, (-5, 100) with 10 values becomes
        // 0..9; with an empty model lastIndex is -1 and the loop never runs.
        firstIndex = Math.max(0, firstIndex);
        lastIndex = Math.min(model.getValueCount() - 1, lastIndex);

        for (int i = firstIndex; i <= lastIndex; i++) {

            ErrorBarRenderContext erc = rc.barContextAt(i);

            double x = ErrorBarRenderContext.getXCoord(erc);

            if (x + rc.barWidth < 0.0) continue;

            if (x > 1.0) break;

            Rectangle rt = erc.barRectangle();
            rt.width++;
            rt.height++;
            if (r == null) r = new Rectangle(rt);
            else r.add(rt);
        }

        g.dispose();

        // Null when no bar in the range falls in the visible area.
        return r;
    }

    public void draw(Graphics g
    ) {
        Graphics2DFallback.strategy.setHints(g, this.style.getRenderingHints());
        // Removes this series' hot spot entries before they are drawn again.
        this.chart().container().getHotSpotMap().clearEntity(this);

        ErrorRenderContext rc = new ErrorRenderContext();
        Rectangle bounds = this.getProjector().getProjectionArea();
        // The clip leaves out the leftmost pixel column of the projection area.
        g.clipRect(bounds.x + 1, bounds.y, bounds.width - 1, bounds.height);

        // For narrow vertical bars draw the whiskers in the fill color.
        if (rc.vertical && rc.groupPixelWidth < 5) {

            // The outline color is saved and restored so the fill color override lasts only for
            // this paint; the return keeps the bars from being drawn twice.
            Color outline = this.style.getColor("outline");
            this.setOutlineColor(this.style.getColor("fill"));
            this.drawErrorBars(g, rc);
            this.setOutlineColor(outline);
            return;
        }

        this.drawErrorBars(g, rc);

    }

    /**
     * Gets all registered <tt>ErrorBarSeriesManager</tt> instances as array.
     *
     * @return the managers for <em>all</em> registered instances of <tt>ErrorBarSeries</tt>.
     */
    private static ErrorBarSeriesManager[] getManagerArray() {
        // The order follows the Hashtable enumeration, which is unspecified.
        ErrorBarSeriesManager[] rv = new ErrorBarSeriesManager[managers.size()];
        Enumeration e = managers.elements();
        int i = 0;
        Object o;
        while (e.hasMoreElements()) {
            o = e.nextElement();
            if (o instanceof ErrorBarSeriesManager) {
                rv[i++] = (ErrorBarSeriesManager) o;
            } else {
                continue;
            }

        }
        return rv;
    }

    /**
     * Returns the used error bar draw style which can be one of
     * <tt>DEFAULT_STYLE</tt>,
     * <tt>UPPER_ERROR_STYLE</tt>, or
     * <tt>LOWER_ERROR_STYLE</tt>.
     *
     * @return the error bar style.
     */
    public int getErrorBarStyle() {
        return this.errorBarStyle;
    }

    /**
     * Sets the error bar style which can be one of
     * <tt>DEFAULT_STYLE</tt>,
     * <tt>UPPER_ERROR_STYLE</tt>, or
     * <tt>LOWER_ERROR_STYLE</tt>.
     *
     * @param style the error bar style.
     */
    public void setErrorBarStyle(int style) {
        // Not validated; see drawErrorBars for how other values behave.
        this.errorBarStyle = style;
    }

    /**
     * Sets the marker drawn at both ends of the error bars.
     *
     * @param symbol The marker. The same marker instance is drawn for the positive and the negative end.
     * @see Marker
     */
    public void showMarkers(Marker symbol
    ) {
        // Both ends share one marker instance; it is moved with setLocation before each draw.
        this.showMarkers(symbol, symbol);
    }  // showMarkers()

    /**
     * Defines the markers drawn at the negative and the positive end of the error bars.
     *
     * @param markerLTS The marker drawn at the negative end.
     * @param markerRTL The marker drawn at the positive end.
     * @see Marker
     */
    public void showMarkers(Marker markerLTS, Marker markerRTL
    ) {
        // Passing null restores the plain end cap line for that end.
        this.style.setObject("negativeMarker", markerLTS);
        this.style.setObject("positiveMarker", markerRTL);
    }  // showMarkers()

    /**
     * Sets a marker instance to indicate the center of the error bars.
     *
     * @param marker the marker to use at the center, or <tt>null</tt> to remove the center marker.
     * @see Marker
     */
    public void showCenterMarker(Marker marker) {
        this.style.setObject("centerMarker", marker);
    }

    /**
     * Draws the marker at the positive end of an error bar.
     *
     * @param g     The graphics context to draw with
     * @param index The index of the error bar to which this marker is related.
     *              If no marker is defined, no marker is drawn.
     */
    private void drawPositiveMarker(Graphics g, int index
    ) {

        Marker marker = (Marker) this.style.getObject("positiveMarker");
        if (marker == null) return;

        Graphics2DFallback.strategy.setHints(g, this.style.getRenderingHints());
        // The color is restored so the caller's outline color still applies to the next bar.
        Color backup = g.getColor();
        g.setColor(this.style.getForeground());

        double xCoord = xMapper.map(model.getXValueAt(index));
        // The marker sits at the data y plus the positive error, in normalized coordinates.
        double yCoord = yMapper.map(model.getYValueAt(index)) + positiveErrorOffset(index);

        Projector projector = this.getProjector();
        ChartEntity entity = this.getMarkerEntity(index);
        NormalizedPoint location = planeMapper.map(xCoord, yCoord);
        marker.setLocation(
            projector,
            location
        );
        marker.setEntity(entity);
        // A bar whose per-index selection flag is 1 gets the focus colors and the focus stroke;
        // the stroke is reset afterwards.
        if ((marker instanceof SimpleMarkerBase) &&
                this.style.getFlag("" + index, "selection") == 1) {
            Color fillBackup = ((SimpleMarkerBase) marker).getFillColor();
            Color outlineBackup = ((SimpleMarkerBase) marker).getOutlineColor();
            ((SimpleMarkerBase) marker).setFillColor(this.style.getBackground("focus"));
            ((SimpleMarkerBase) marker).setOutlineColor(this.style.getForeground("focus"));
            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke("focus"));
            marker.prepare(g);
            marker.draw(g);
            Graphics2DFallback.strategy.setStroke(g, null);
            ((SimpleMarkerBase) marker).setFillColor(fillBackup);
            ((SimpleMarkerBase) marker).setOutlineColor(outlineBackup);
        } else {
            marker.prepare(g);
            marker.draw(g);
        }

        g.setColor(backup);

    }  // drawPositiveMarker()

    /**
     * Draws the marker at the negative end of an error bar.
     *
     * @param g     The graphics context to draw with
     * @param index The index of the error bar to which this marker is related.
     *              If no marker is defined, no marker is drawn.
     */
    private void drawNegativeMarker(Graphics g, int index
    ) {

        Marker marker = (Marker) this.style.getObject("negativeMarker");
        if (marker == null) return;

        Graphics2DFallback.strategy.setHints(g, this.style.getRenderingHints());
        Color backup = g.getColor();
        g.setColor(this.style.getForeground());

        double xCoord = xMapper.map(model.getXValueAt(index));
        // The marker sits at the data y minus the negative error.
        double yCoord = yMapper.map(model.getYValueAt(index)) - negativeErrorOffset(index);

        Projector projector = this.getProjector();
        ChartEntity entity = this.getMarkerEntity(index);
        NormalizedPoint location = planeMapper.map(xCoord, yCoord);
        marker.setLocation(
            projector,
            location
        );
        marker.setEntity(entity);
        if ((marker instanceof SimpleMarkerBase) &&
                this.style.getFlag("" + index, "selection") == 1) {
            Color fillBackup = ((SimpleMarkerBase) marker).getFillColor();
            Color outlineBackup = ((SimpleMarkerBase) marker).getOutlineColor();
            ((SimpleMarkerBase) marker).setFillColor(this.style.getBackground("focus"));
            ((SimpleMarkerBase) marker).setOutlineColor(this.style.getForeground("focus"));
            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke("focus"));
            marker.prepare(g);
            marker.draw(g);
            Graphics2DFallback.strategy.setStroke(g, null);
            ((SimpleMarkerBase) marker).setFillColor(fillBackup);
            ((SimpleMarkerBase) marker).setOutlineColor(outlineBackup);
        } else {
            marker.prepare(g);
            marker.draw(g);
        }

        g.setColor(backup);

    }  // drawNegativeMarker()

    /**
     * Draws a marker to mark the center of the error bar.
     *
     * @param g     the graphics context to draw with
     * @param index the index of the error bar to which this marker is related.
     *              If no marker is defined, no marker is drawn.
     */
    private void drawCenterMarker(Graphics g, int index
    ) {

        Marker marker = (Marker) this.style.getObject("centerMarker");
        if (marker == null) return;

        Graphics2DFallback.strategy.setHints(g, this.style.getRenderingHints());
        Color backup = g.getColor();
        g.setColor(this.style.getForeground());

        double xCoord = xMapper.map(model.getXValueAt(index));
        double yCoord = yMapper.map(model.getYValueAt(index));

        Projector projector = this.getProjector();
        ChartEntity entity = this.getMarkerEntity(index);
        NormalizedPoint location = planeMapper.map(xCoord, yCoord);
        marker.setLocation(
            projector,
            location
        );
        marker.setEntity(entity);
        if ((marker instanceof SimpleMarkerBase) &&
                this.style.getFlag("" + index, "selection") == 1) {
            Color fillBackup = ((SimpleMarkerBase) marker).getFillColor();
            Color outlineBackup = ((SimpleMarkerBase) marker).getOutlineColor();
            ((SimpleMarkerBase) marker).setFillColor(this.style.getBackground("focus"));
            ((SimpleMarkerBase) marker).setOutlineColor(this.style.getForeground("focus"));
            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke("focus"));
            marker.prepare(g);
            marker.draw(g);
            Graphics2DFallback.strategy.setStroke(g, null);
            ((SimpleMarkerBase) marker).setFillColor(fillBackup);
            ((SimpleMarkerBase) marker).setOutlineColor(outlineBackup);
        } else {
            marker.prepare(g);
            marker.draw(g);
        }

        g.setColor(backup);

    }  // drawCenterMarker()

    /**
     * Create the chart entity associated with the specified marker.
     *
     * @param stackIndex the index of the data point to which this marker instance is related.
     * @return the corresponding marker entity.
     */
    public ChartEntity getMarkerEntity(int stackIndex) {
        // Returns a new entity on every call.
        return new MarkerEntity(stackIndex);
    }

    /**
     * Represents the positive error (upper bound of error interval) from a given index into the data
     * in device-normalized coordinates.
     *
     * @param index the index denoting a particular error bar.
     */
    private double positiveErrorOffset(int index) {
        // The error is added in data units and the sum is mapped, so the offset is the difference
        // of two mapped values and stays correct on axes that don't map linearly. For example, on
        // a linear 0..100 axis, y = 10 and err = 2 give 0.12 - 0.10 = 0.02. A Date error adds its
        // getTime() milliseconds. An error that is neither Number nor Date gives 0.
        Object err = model.isSymmetric() ? model.getSymmetricErrorAt(index) : model.getPositiveErrorAt(index);
        Object yCoord = model.getYValueAt(index);
        double base = this.yMapper.map(yCoord);
        double v = base;
        if (err instanceof Number && yCoord instanceof Number)
            v = this.yMapper.map(new Double(((Number) yCoord).doubleValue() + ((Number) err).doubleValue()));
        if (err instanceof Date && yCoord instanceof Date)
            v = this.yMapper.map(new Date(((Date) yCoord).getTime() + ((Date) err).getTime()));
        return v - base;
    }

    /**
     * Represents the negative error (lower bound of error interval) from a given index into the
     * dataset in device-normalized coordinates.
     *
     * @param index the index denoting a particular error bar.
     */
    private double negativeErrorOffset(int index) {
        // Mirror of positiveErrorOffset. The subtraction only happens when both the error and the
        // y value are Numbers, or both are Dates; otherwise the result is 0.
        Object err = model.isSymmetric() ? model.getSymmetricErrorAt(index) : model.getNegativeErrorAt(index);
        Object yCoord = model.getYValueAt(index);
        double base = this.yMapper.map(yCoord);
        double v = base;
        if (err instanceof Number && yCoord instanceof Number)
            v = this.yMapper.map(new Double(((Number) yCoord).doubleValue() - ((Number) err).doubleValue()));
        if (err instanceof Date && yCoord instanceof Date)
            v = this.yMapper.map(new Date(((Date) yCoord).getTime() - ((Date) err).getTime()));
        // Returned as base minus lower, so with an increasing mapper the value is positive and
        // callers subtract it.
        return base - v;
    }

    /**
     * Convenient class for handling all registered <tt>ErrorBarSeries</tt> instances.
     */
    protected static class ErrorBarSeriesManager extends BarSeriesManager {

        /**
         * Adds the provided bar serie to this table registering
         * this bar serie.
         *
         * @param bs the instance of <tt>BarSeries</tt> to register as
         *           bar series.
         */
        void addSeries(BarSeries bs) {
            // Other BarSeries types are ignored, so this manager holds error bar series only.
            if (bs instanceof ErrorBarSeries) {
                this.barSeries.addElement(bs);
            }
        }

        /**
         * Removes the provided bar serie from this table de-registering
         * this bar serie.
         *
         * @param bs the instance of <tt>BarSeries</tt> to de-register.
         */
        void removeSeries(BarSeries bs) {
            if (bs instanceof ErrorBarSeries) {
                this.barSeries.removeElement(bs);
            }
        }

    } // end inner class

    /**
     * This class wraps all information required to
     * render a <strong>single</strong> error bar. It is
     * principally used as temporary buffer for the
     * paint routine and nested classes to avoid
     * creating a large number of temporary objects.
     */
    class ErrorBarRenderContext {

        /**
         * The common render context this barContext is contained in.
         */
        private final ErrorRenderContext renderContext;

        /**
         * The index to which this barContext is related.
         */
        private int index;

        /**
         * The context providing stacked bar information.
         */
        private final StackedBarPosition barPosition = new StackedBarPosition();

        /**
         * Whether the last computed rectangle had to be flipped.
         */
        private boolean flipped;

        /**
         * The x coordinate of the bar.
         */
        private double xCoord;

        /**
         * Constructor.
         */
        ErrorBarRenderContext(ErrorRenderContext rc) {
            this.renderContext = rc;
        }

        /**
         * Updates the rendering context in order to provide the correct values
         * for a particular index.
         *
         * @param index the index denoting a particular bar.
         */
        void update(int index) {
            this.index = index;
            // Shifts the mapped x by the bar's place in its group. For example, a mapped x of
            // 0.40, groupWidth 0.1 and relativeOffset 0.25 give 0.40 + 0.1 * (0.25 - 0.5) = 0.375;
            // a relativeOffset of 0.5 leaves x unchanged.
            this.xCoord = getXMapperCopy(ErrorBarSeries.this).map(model.getXValueAt(index)) + this.renderContext.groupWidth * (relativeOffset - 0.5f);
        }

        /**
         * Gets the top edge location of this bar.
         *
         * @return the top edge location for a bar at this index
         */
        public double getBarTop() {
            determineBarPosition(this.index, this.barPosition);
            return this.barPosition.getBarTop();
        }  // getBarTop();

        /**
         * Gets the base edge location of this bar.
         *
         * @return the base edge location for a bar at this index.
         */
        public double getBarBase() {
            determineBarPosition(this.index, this.barPosition);
            return this.barPosition.getBarBase();
        }  // getBarBase();

        /**
         * Represents the bounds of the error bar at this index.
         *
         * @return the bounds as java.awt.Rectangle.
         */
        public Rectangle barRectangle() {
            determineBarPosition(this.index, this.barPosition);
            int dim = this.renderContext.barPixelWidth;

            Point basePoint = this.renderContext.basePoint;
            Point endPoint = this.renderContext.endPoint;

            // Both ends are measured from the bar top given by determineBarPosition, not from the
            // raw y value. endPoint gets the positive end and basePoint the negative end; both are
            // buffers shared through the render context and are overwritten on every call.
            this.renderContext.projector.project(planeMapper.map(this.xCoord, this.barPosition.getBarTop() + positiveErrorOffset(this.index), this.renderContext.origin), endPoint);
            this.renderContext.projector.project(planeMapper.map(this.xCoord, this.barPosition.getBarTop() - negativeErrorOffset(this.index), this.renderContext.origin), basePoint);

            /*
             * Create the initial, possibly negatively sized
             * rectangle.
             */
            Rectangle rc = this.renderContext.vertical ?
                    new Rectangle(
                        endPoint.x, endPoint.y,
                        dim, basePoint.y - endPoint.y
                    )
                    :
                    new Rectangle(
                        basePoint.x, basePoint.y - dim,
                        endPoint.x - basePoint.x, dim
                    );
            // Projection can turn the rectangle inside out, so a negative size is made positive
            // and the origin moved. For example, y = 100 with height -20 becomes y = 80 with
            // height 20.
            this.flipped = false;
            if (rc.height < 0) {
                rc.height = -rc.height;
                rc.y -= rc.height;
                this.flipped = true;
            }
            if (rc.width < 0) {
                rc.width = -rc.width;
                rc.x -= rc.width;
                this.flipped = true;
            }

            return rc;

        }

        /**
         * Gets the x coordinate.
         *
         * @return the x coordinate in device normalized coordinates.
         */
        static double getXCoord(ErrorBarRenderContext brc) {
            return brc.xCoord;
        }
    }

    /**
     * This class wraps all information required to
     * render all error bars in correct aligment.
     * It is principally used as temporary buffer for
     * the paint routine and nested classes to avoid
     * creating a large number of temporary objects.
     */
    class ErrorRenderContext {

        /**
         * The bar context.
         */
        private ErrorBarRenderContext barContext = new ErrorBarRenderContext(this);

        /**
         * A point buffer to use during paint routine.
         */
        public final Point basePoint = new Point();

        /**
         * A point buffer to use during paint routine.
         */
        public final Point endPoint = new Point();

        /**
         * The projection zero mark.
         */
        public final NormalizedPoint origin;

        /**
         * Caches the projector used for projecting positions
         * into the logical chart coordinates.
         */
        public Projector projector;

        /**
         * The projection area.
         */
        public Rectangle projectionArea;

        /**
         * Whether the bars are drawn vertically.
         */
        public boolean vertical;

        /**
         * The exact width of the bar.
         */
        public double barWidth;

        /**
         * The exact width of a bar group.
         */
        public double groupWidth;

        /**
         * The width of the bar in pixels.
         */
        public int barPixelWidth;

        /**
         * The width of a bar group in pixels.
         */
        public int groupPixelWidth;

        /**
         * Constructor.
         */
        public ErrorRenderContext() {

            this.projector = getProjector();
            this.projectionArea = projector.getProjectionArea();
            this.vertical = style.getFlag("orientation") == 0;
            // Depends on the manager registered under this series' key in the constructor. Every
            // bar group gets the manager's minimum bar width for this chart.
            this.groupWidth = ((ErrorBarSeriesManager) getManagerTable().get(getManagerKey(ErrorBarSeries.this))).minBarWidth(chart());
            // For example, groupWidth 0.1 and relativeWidth 0.8 give a bar width of 0.08.
            this.barWidth = this.groupWidth * relativeWidth;

            this.origin = planeMapper.map(0.0, 0.0);

            // Pixel widths are the projected difference between the normalized width and zero. The
            // horizontal case reverses the y difference because screen y grows downward; for
            // example, endPoint.x 148 and basePoint.x 100 give 48 pixels.
            this.projector.project(planeMapper.map(this.barWidth, 0.0, this.origin), this.endPoint);
            this.projector.project(planeMapper.map(0.0, 0.0, this.origin), this.basePoint);

            this.barPixelWidth = this.vertical ? this.endPoint.x - this.basePoint.x : this.basePoint.y - this.endPoint.y;

            // Reuses endPoint; basePoint still holds the projected zero from above.
            this.projector.project(planeMapper.map(this.groupWidth, 0.0, this.origin), this.endPoint);
            this.groupPixelWidth = this.vertical ? this.endPoint.x - this.basePoint.x : this.basePoint.y - this.endPoint.y;

        }

        /**
         * Updates the shared bar context for a particular index into the dataset
         * and returns it.
         *
         * @param index denoting the index into the dataset.
         */
        public ErrorBarRenderContext barContextAt(int index) {
            // Every call mutates and returns the same context object.
            this.barContext.update(index);
            return this.barContext;
        }
    }

    /**
     * An entity representing the marker drawn for a particular data point.
     * <p>A marker entity is an indexed chart element entity.
     */
    public class MarkerEntity extends IndexedChartElementEntity {
        public MarkerEntity(int index) {
            super(ErrorBarSeries.this, model, index);
        }

        public NormalizedPoint getPosition() {
            // Null when x or y is missing. All three markers of an index report the data point
            // itself as their position, not their own end.
            return (model.getXValueAt(this.getIndex()) != null && model.getYValueAt(this.getIndex()) != null) ?
                    planeMapper.map(
                        getXMapper(ErrorBarSeries.this).map(model.getXValueAt(this.getIndex())),
                        getYMapper(ErrorBarSeries.this).map(model.getYValueAt(this.getIndex()))
                    ) :
                    null;
        }
    }

    /**
     * Returns the accessor instance for the <tt>xMapper</tt> field.
     *
     * @return the x mapper instance.
     */
    static AxisMapper getXMapper(ErrorBarSeries inst) {
        return inst.xMapper;
    }

    /**
     * Returns the accessor instance for the <tt>yMapper</tt> field.
     *
     * @return the y mapper instance.
     */
    static AxisMapper getYMapper(ErrorBarSeries inst) {
        return inst.yMapper;
    }

    /**
     * Returns the accessor instance for the <tt>managerKey</tt> field.
     *
     * @return the manager key.
     */
    static Object getManagerKey(ErrorBarSeries inst) {
        return inst.managerKey;
    }

    /**
     * Returns the accessor instance for the <tt>managers</tt> field.
     *
     * @return the manager table.
     */
    static Hashtable getManagerTable() {
        return managers;
    }

    /**
     * Returns the <tt>xMapper</tt> field of the given instance.
     *
     * @return the x mapper instance.
     */
    static AxisMapper getXMapperCopy(ErrorBarSeries inst) {
        // Returns the mapper instance the series uses, not a copy.
        return inst.xMapper;
    }

    /**
     * Represents the positive error (upper bound of error interval) from a given index into the data
     * in device-normalized coordinates.
     *
     * @param inst  the instance for which the method is to be invoked.
     * @param index the index denoting a particular error bar.
     */
    static double getPositiveErrorOffset(ErrorBarSeries inst, int index) {
        return inst.positiveErrorOffset(index);
    }

    /**
     * Represents the negative error (lower bound of error interval) from a given index into the
     * dataset in device-normalized coordinates.
     *
     * @param inst  the instance for which the method is to be invoked.
     * @param index the index denoting a particular error bar.
     */
    static double getNegativeErrorOffset(ErrorBarSeries inst, int index) {
        return inst.negativeErrorOffset(index);
    }

}
