/*
 * Draws one layer of a stacked area chart in which each layer is scaled as its share of the stack
 * total at every point. initDrawing sums the absolute Y values of the series below, this series
 * and the series above into per-index totals and base offsets, then builds edge outlines from
 * them. draw sets the vertical range, then fills the outlines as polygons, then draws optional
 * labels and markers. These steps read the totals, offsets and range fields, so drawArea must run
 * before drawLabels and drawMarkers. Data model events rebuild the cached arrays and repaint the
 * affected area.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedDataModelChangeEvent;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.Style;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * Area series that accumulates the values of the series stacked with it and draws Y values as percents
 * of their total. Null values are handled like zeros when drawing the area.
 */
public class PercentageAreaSeries extends ConnectedSeries {
    /**
     * Label mode constants for setLabelVisibility; drawLabels treats any value other than
     * VALUE_LABELS or PERCENT_LABELS as custom, taking labels from the model's annotations.
     */
    public static final int HIDDEN_LABELS = 0;

    public static final int VALUE_LABELS = 1;

    public static final int PERCENT_LABELS = 2;

    public static final int CUSTOM_LABELS = 3;

    /**
     * Decimal places used only for VALUE_LABELS text; 0 rounds to a whole number.
     */
    protected int numbersPrecision = 0;

    /**
     * Per index, the sum of absolute Y values of every stacked series with a non-null X there,
     * forced to 1.0 when that sum is zero.
     */
    private double[] totals;

    /**
     * Per index, the sum of absolute Y values of the series below this one, which is the bottom
     * edge of this layer.
     */
    private double[] stackOffsets;

    /**
     * Closed outlines in mapped axis space, one list of Point2D per unbroken run of values, built
     * by buildOutlines.
     */
    private ArrayList outlines;

    private int labelVisibility = HIDDEN_LABELS;
    /**
     * Span and minimum of the vertical axis range, refreshed by draw, so that a share of 1.0 maps
     * to the range maximum; with no math mapper they stay 100 and 0.
     */
    private double rangeSpan;
    private double rangeMinimum;

    /**
     * Installs a percent number format on the vertical mapper only when it has none, so a format
     * set by the caller is kept.
     */
    public PercentageAreaSeries(ChartDataModel2D dataModel, PlaneMapper mapper, AxisMapper horzAxisMapper, AxisMapper vertAxisMapper) {
        super(dataModel, mapper, horzAxisMapper, vertAxisMapper);
        style.setTag("connected2D");
        initLegendSymbol();
        if ((vertAxisMapper != null && vertAxisMapper instanceof MathAxisMapper && ((MathAxisMapper) vertAxisMapper).getNumberFormat() == null) ||
                (vertAxisMapper instanceof ScrollableMathAxisMapper && ((ScrollableMathAxisMapper) vertAxisMapper).getNumberFormat() == null)) {
            // The en-US locale fixes '.' as the decimal separator; the '%' suffix in the pattern
            // makes DecimalFormat multiply by 100, so a share of 0.125 prints as "12.5 %".
            DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
            f.applyPattern("##0.## %");
            if (vertAxisMapper instanceof MathAxisMapper) {
                ((MathAxisMapper) vertAxisMapper).setNumberFormat(f);
            }
            if (vertAxisMapper instanceof ScrollableMathAxisMapper) {
                ((ScrollableMathAxisMapper) vertAxisMapper).setNumberFormat(f);
            }
        }
    }

    /**
     * Same percent format setup as the other constructor, applied to the yMapper that the
     * superclass constructor set from the vertical axis.
     */
    public PercentageAreaSeries(ChartDataModel2D dataModel, Axis2D horzAxis, Axis2D vertAxis) {
        super(dataModel, horzAxis, vertAxis);
        style.setTag("connected2D");
        initLegendSymbol();
        if ((yMapper != null && yMapper instanceof MathAxisMapper && ((MathAxisMapper) yMapper).getNumberFormat() == null) ||
                (yMapper instanceof ScrollableMathAxisMapper && ((ScrollableMathAxisMapper) yMapper).getNumberFormat() == null)) {
            DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
            f.applyPattern("##0.## %");
            if (yMapper instanceof MathAxisMapper) {
                ((MathAxisMapper) yMapper).setNumberFormat(f);
            }
            if (yMapper instanceof ScrollableMathAxisMapper) {
                ((ScrollableMathAxisMapper) yMapper).setNumberFormat(f);
            }
        }
    }

    /**
     * The legend symbol reads colors, stroke and marker from this series' style object.
     */
    protected void initLegendSymbol() {
        symbol = new AreaSeriesLegendSymbol(style);
        symbol.setReferencedEntity(this);
    }

    /**
     * Paints the area, then labels when enabled, then markers; later layers draw over earlier
     * ones.
     */
    public void draw(Graphics g) {
        // The range fields are set before any drawing because outline, label and marker positions
        // scale shares by them; for a range of 0 to 1 a share of 0.4 maps to 0.4, for the default
        // of 0 to 100 it maps to 40.
        rangeSpan = 100;
        rangeMinimum = 0;
        if (yMapper instanceof MathAxisMapper) {
            rangeMinimum = ((MathAxisMapper) yMapper).getRange().getMinimum();
            rangeSpan = ((MathAxisMapper) yMapper).getRange().getMaximum() - rangeMinimum;
        }
        if (yMapper instanceof ScrollableMathAxisMapper) {
            rangeMinimum = ((ScrollableMathAxisMapper) yMapper).getRange().getMinimum();
            rangeSpan = ((ScrollableMathAxisMapper) yMapper).getRange().getMaximum() - rangeMinimum;
        }
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        if (chart().isDraftMode()) {
            Graphics2DFallback.strategy.setAntialiasing(g, false);
        }
        // Hot spots and clip rectangles are rebuilt from scratch on every paint, so stale marker
        // regions from the last paint are dropped here.
        chart().container().getHotSpotMap().clearEntity(this);
        clipList.clear();
        Projector projector = getProjector();
        // Output is clipped to the projection area only when the chart uses a 2D projector.
        if (chart().projector() instanceof Projector2D) {
            Rectangle projectionArea = projector.getProjectionArea();
            g.clipRect(projectionArea.x, projectionArea.y, projectionArea.width, projectionArea.height);
        }
        drawArea(g);
        if (getLabelVisibility() != HIDDEN_LABELS) {
            drawLabels(g);
        }
        drawMarkers(g);
    }

    /**
     * For indexed events, the repaint area is widened by one index on each side because the area
     * edges run from each changed point to its neighbors.
     */
    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent evt) {
        if (evt instanceof IndexedDataModelChangeEvent) {
            initDrawing();
            IndexedDataModelChangeEvent indexedEvent = (IndexedDataModelChangeEvent) evt;
            switch (indexedEvent.getAction()) {
                // Action 1 repaints the newly computed bounds of the widened range, then inserts
                // the range into the clip list.
                case 1:
                    repaint(getBoundsOfRange(indexedEvent.getFirstIndex() - 1, indexedEvent.getLastIndex() + 1));
                    clipList.insertRange(indexedEvent.getFirstIndex(), indexedEvent.getLastIndex());
                    return;
                // Action 2 repaints the bounds the clip list held for the widened range, then
                // removes the range from it.
                case 2:
                    repaint(clipList.getBounds(indexedEvent.getFirstIndex() - 1, indexedEvent.getLastIndex() + 1));
                    clipList.removeRange(indexedEvent.getFirstIndex(), indexedEvent.getLastIndex());
                    return;
                // Action 3 repaints the union of the old clip bounds and the new bounds, covering
                // both where the area was and where it is now.
                case 3:
                    repaint(
                            unionRectangles(
                                    clipList.getBounds(
                                            indexedEvent.getFirstIndex() - 1,
                                            indexedEvent.getLastIndex() + 1),
                                    getBoundsOfRange(
                                            indexedEvent.getFirstIndex() - 1,
                                            indexedEvent.getLastIndex() + 1)));
                    return;
            }
        }
        // Non-indexed events and any other action rebuild everything and repaint the whole series.
        initDrawing();
        repaint();
    }

    /**
     * Reallocates the arrays at the current value count, so it must run after every change to the
     * model's size before drawing.
     */
    protected void initDrawing() {
        int valueCount = model.getValueCount();
        totals = new double[valueCount];
        stackOffsets = new double[valueCount];
        for (int i = 0; i < valueCount; i++) {
            accumulateStack(i);
        }
        // Outlines depend on the offsets and totals, so they are built last.
        outlines = buildOutlines();
    }

    /**
     * Fills each outline with the "fill" color, or gray when none is set, then strokes it with the
     * foreground color.
     */
    protected void drawArea(Graphics g) {
        // Builds the caches lazily on the first paint if no data event has done it yet.
        if (totals == null || stackOffsets == null || outlines == null) {
            initDrawing();
        }
        ArrayList polygons = toPolygons(outlines);
        Color fillColor = style.getColor("fill");
        if (fillColor == null) {
            fillColor = Color.gray;
        }
        Color outlineColor = style.getForeground();
        Graphics2DFallback.strategy.setComposite(g, style.getComposite());
        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        for (int i = 0; i < polygons.size(); i++) {
            g.setColor(fillColor);
            g.fillPolygon((Polygon) polygons.get(i));
            g.setColor(outlineColor);
            g.drawPolygon((Polygon) polygons.get(i));
        }
        // Stroke and composite are reset so later drawing on the same Graphics is not affected.
        Graphics2DFallback.strategy.setStroke(g, null);
        Graphics2DFallback.strategy.setComposite(g, null);
    }

    /**
     * Labels sit at the vertical middle of this layer's band at each index, skipping points with a
     * null X or Y.
     */
    private void drawLabels(Graphics g) {
        Projector projector = getProjector();
        NormalizedPoint centralPoint = this.mapper.map(0, 0);
        int valueCount = model.getValueCount();
        for (int i = 0; i < valueCount; i++) {
            if (model.getXValueAt(i) == null || model.getYValueAt(i) == null) {
                continue;
            }
            String unitName = "";
            double value;

            if (labelVisibility == VALUE_LABELS) {
                value = ((Double) model.getYValueAt(i)).doubleValue();
            } else if (labelVisibility == PERCENT_LABELS) {
                // The percent value is a fraction; for Y 25 and total 200 it is 0.125.
                value = ((Double) model.getYValueAt(i)).doubleValue() / totals[i];
                unitName = "%";
            } else {
                // NaN marks the custom mode; the label then comes from annotations.
                value = Double.NaN;
            }
            String label;
            if (Double.isNaN(value)) {
                if (model instanceof ChartDataModelAnnotations) {
                    label = ((ChartDataModelAnnotations) model).getLabelAt(i);
                } else {
                    // A model without annotations stops the whole label pass, not just this index.
                    return;
                }
            } else if (labelVisibility == PERCENT_LABELS) {
                NumberFormat nf;
                if (yMapper instanceof MathAxisMapper && ((MathAxisMapper) yMapper).getNumberFormat() != null) {
                    nf = ((MathAxisMapper) yMapper).getNumberFormat();
                    label = nf.format(value);
                } else if (yMapper instanceof ScrollableMathAxisMapper && ((ScrollableMathAxisMapper) yMapper).getNumberFormat() != null) {
                    nf = ((ScrollableMathAxisMapper) yMapper).getNumberFormat();
                    label = nf.format(value);
                } else {
                    // Without a mapper format the fraction is scaled by hand, so 0.125 prints as
                    // "12.5%".
                    double valuePercent = value * 100;
                    label = new Double(valuePercent).toString() + unitName;
                }
            } else {
                if (numbersPrecision == 0) {
                    int roundedValue = (int) Math.round(value);
                    label = new Integer(roundedValue).toString() + unitName;
                } else {
                    // Rounds to numbersPrecision decimals: 3.14159 with precision 2 gives
                    // round(314.159) = 314, divided by 100 is 3.14.
                    double roundedValue = ((Math.round(value * (Math.pow(10, numbersPrecision)))) / Math.pow(10, numbersPrecision));
                    label = new Double(roundedValue).toString() + unitName;
                }
            }
            // An annotation model may return null for an index, and that label is then skipped.
            if (label == null) {
                continue;
            }
            double x = xMapper.map(model.getXValueAt(i));
            // Vertical center of the band: with offset 50, Y 30 and total 200 the share is (50 +
            // 15) / 200 = 0.325, then scaled by the axis range.
            double y = yMapper.map(new Double(((stackOffsets[i] + Math.abs(((Double) model.getYValueAt(i)).doubleValue()) / 2) / totals[i]) * rangeSpan + rangeMinimum));
            Point pt = projector.project(this.mapper.map(x, y, centralPoint));
            // Each label has its own style tag, "label." followed by the index, so font and color
            // can be set per point.
            String tag = new StringBuffer().append("label.").append(i).toString();
            g.setFont(style.getFont(tag));
            FontMetrics metrics = g.getFontMetrics();
            Color textColor = style.getForeground(tag);
            // Ascent minus descent gives a tight box around the text; the text baseline is placed
            // at the bottom of this box.
            int height = metrics.getAscent() - metrics.getDescent();
            int width = metrics.stringWidth(label);
            Rectangle r = new Rectangle(width, height);
            r.x = pt.x - r.width / 2;
            r.y = pt.y - r.height / 2;
            Color backColor = style.getColor("fill");
            if (backColor == null) {
                backColor = Color.gray;
            }
            g.setColor(backColor);
            // The box is padded by 2 pixels on each side with 4-pixel rounded corners, filled with
            // the series fill color and outlined in the text color.
            g.fillRoundRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4, 4, 4);
            g.setColor(textColor);
            g.drawRoundRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4, 4, 4);
            g.drawString(label, r.x, r.y + r.height);
        }
    }

    /**
     * Places a marker at the top of this layer's band at each index and records hot spots and clip
     * rectangles for it.
     */
    protected void drawMarkers(Graphics g) {
        // The stacking mode is changed only for this pass and is restored in the finally block,
        // even when there is no marker or drawing throws.
        boolean prevStackingMode = isStackedByValue();
        // markers are placed by value if any series of the stack is stacked by value
        PercentageAreaSeries line = this;
        while (line != null) {
            if (line.isStackedByValue()) {
                setStackedByValue(true);
                break;
            }
            line = (PercentageAreaSeries) line.getStackBaseSeries();
        }
        try {
            Marker marker = (Marker) style.getObject("marker");
            // Without a marker style object nothing is drawn.
            if (marker == null) {
                return;
            }
            Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
            HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
            Projector projector = getProjector();
            Rectangle areaRect = chart().projector().getProjectionArea();
            Point pt = new Point();
            NormalizedPoint origin = mapper.map(0, 0);
            g.setColor(style.getForeground());
            int valueCount = model.getValueCount();
            Hashtable markerRectangleTable = null;
            Object tableConstant = new Object();
            // When covered marker skipping is on, a table keyed by marker bounds detects a marker
            // whose rectangle equals one already drawn.
            if (coveredMarkerSkippingEnabled) {
                markerRectangleTable = new Hashtable();
            }
            new ScatterSeries.StackedMarkerPosition();
            for (int i = 0; i < valueCount; i++) {
                if (model.getXValueAt(i) == null || model.getYValueAt(i) == null) {
                    continue;
                }
                if (getColorMapper() != null) {
                    g.setColor(getColorMapper().getColor(model.getYValueAt(i)));
                }
                double x = xMapper.map(model.getXValueAt(i));
                // Top of the band: offset plus this value, as a share of the total, scaled to the
                // axis range.
                double y = yMapper.map(new Double((stackOffsets[i] + Math.abs(((Double) model.getYValueAt(i)).doubleValue())) / totals[i] * rangeSpan + rangeMinimum));
                double epsilon = 0.01;
                // Normalized coordinates outside the 0 to 1 window, with a 0.01 tolerance, are off
                // screen and skipped.
                if ((y < -epsilon) || (y > 1 + epsilon) || (x < -epsilon)) {
                    continue;
                }
                // Past the right edge, a sorted series has no later visible points, so the loop
                // ends; an unsorted one keeps scanning.
                if (x > 1 + epsilon) {
                    if (isSortedSeries) {
                        break;
                    }
                    continue;
                }
                projector.project(mapper.map(x, y, origin), pt);
                // The projected point is recorded first, then replaced by the full marker bounds
                // once the marker is placed.
                clipList.put(i, new Rectangle(pt));
                ChartEntity entity = getMarkerEntity(i);
                marker.setLocation(projector, origin);
                marker.setEntity(entity);
                if (coveredMarkerSkippingEnabled) {
                    Rectangle markerBounds = marker.getBounds();
                    // Rectangle equality compares position and size, so only a marker with exactly
                    // the same bounds is skipped.
                    if (markerRectangleTable.containsKey(markerBounds)) {
                        continue;
                    }
                    markerRectangleTable.put(markerBounds, tableConstant);
                }
                // A point whose "selection" flag is 1 is drawn with the focus colors and stroke;
                // the marker's own colors are restored afterward because the marker object is
                // shared by all points.
                if (marker instanceof SimpleMarkerBase &&
                        style.getFlag(new StringBuffer().append("").append(i).toString(), "selection") == 1) {
                    Color fillColor = ((SimpleMarkerBase) marker).getFillColor();
                    Color outlineColor = ((SimpleMarkerBase) marker).getOutlineColor();
                    ((SimpleMarkerBase) marker).setFillColor(style.getBackground("focus"));
                    ((SimpleMarkerBase) marker).setOutlineColor(style.getForeground("focus"));
                    Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
                    marker.prepare(g);
                    marker.draw(g);
                    ((SimpleMarkerBase) marker).setFillColor(fillColor);
                    ((SimpleMarkerBase) marker).setOutlineColor(outlineColor);
                    Graphics2DFallback.strategy.setStroke(g, null);
                } else {
                    marker.prepare(g);
                    marker.draw(g);
                }
                // Hot spots are mapped only outside draft mode, limited to the part of the marker
                // inside the projection area.
                if (!chart().isDraftMode()) {
                    hotSpotMap.mapEntity(entity, areaRect.intersection(marker.getBounds()));
                    hotSpotMap.mapEntity(entity, projector.project(origin));
                }
                clipList.put(i, marker.getBounds());
                marker.reset();
            }
            if (markerRectangleTable != null) {
                markerRectangleTable.clear();
            }
        } finally {
            setStackedByValue(prevStackingMode);
        }
    }

    /**
     * Splits the data into runs broken by a null X, or by a null Y when null values are shown;
     * each run becomes a closed outline along the top edge forward and the base edge back.
     */
    private ArrayList buildOutlines() {
        int valueCount = model.getValueCount();
        int endPos = 0;
        int startPos = 0;
        ArrayList set = new ArrayList();
        // After each run, endPos moves past its last point, so the next run starts at the index
        // that broke this one.
        while (endPos < valueCount) {
            ArrayList seq = new ArrayList();
            Double prevX = null;
            Double prevY = null;
            int i = endPos;
            // upper edge: walk forward until the sequence of values breaks
            while (i < valueCount) {
                Number y = (Number) model.getYValueAt(i);
                Number x = (Number) model.getXValueAt(i);
                // A null Y with null values hidden counts as zero height and puts the point on the
                // base.
                if (x != null && y != null || x != null && y == null && !getShowNullValues()) {
                    double posX = xMapper.map(x);
                    // Line type 1 adds a point at the previous height and the new X, giving a step
                    // shaped top edge.
                    if (prevY != null && getLineType() == 1) {
                        seq.add(new Point2D(posX, prevY.doubleValue()));
                    }
                    double posY;
                    if (y == null) {
                        posY = yMapper.map(new Double(stackOffsets[i] / totals[i] * rangeSpan + rangeMinimum));
                    } else {
                        posY = yMapper.map(new Double((stackOffsets[i] + Math.abs(y.doubleValue())) / totals[i] * rangeSpan + rangeMinimum));
                    }
                    seq.add(new Point2D(posX, posY));
                    endPos = i;
                    prevY = new Double(posY);
                    prevX = new Double(posX);
                    i++;
                } else {
                    // A breaking point that has an X extends a step edge to that X at the last
                    // height before the run closes.
                    if (x != null && getShowNullValues() && prevY != null && getLineType() == 1) {
                        double posX = xMapper.map(x);
                        seq.add(new Point2D(posX, prevY.doubleValue()));
                        prevX = new Double(posX);
                    }
                    break;
                }
            }

            // lower edge: walk back along the base of the stack
            for (i = endPos; i >= startPos; i--) {
                // The base is the stack offset as a share; with line type 1 a point at the
                // previous X is added first, giving step shaped base edges too.
                double base = yMapper.map(new Double(stackOffsets[i] / totals[i] * rangeSpan + rangeMinimum));
                if (prevX != null && getLineType() == 1) {
                    seq.add(new Point2D(prevX.doubleValue(), base));
                }
                if (model.getXValueAt(i) != null) {
                    double posX = xMapper.map(model.getXValueAt(i));
                    prevX = new Double(posX);
                    seq.add(new Point2D(posX, base));
                }
            }
            // A run with fewer than two points encloses no area and is dropped.
            if (seq.size() > 1) {
                set.add(seq);
            }
            endPos++;
            startPos = endPos;
        }
        return set;
    }

    /**
     * Converts outlines to screen polygons; for a scrollable mapper, coordinates are rescaled to
     * its view range, so with a view of 0.2 to 0.6 the value 0.4 becomes 0.5.
     */
    private ArrayList toPolygons(ArrayList outlines) {
        ArrayList polygons = new ArrayList();
        Projector projector = getProjector();
        NormalizedPoint center = this.mapper.map(0, 0);
        Point pt = new Point();
        double xViewBound = 1;
        double xViewMin = 0d;
        double yViewBound = 1;
        double yViewMin = 0d;
        if (xMapper instanceof ScrollableMathAxisMapper) {
            xViewBound = ((ScrollableMathAxisMapper) xMapper).getViewRange().getMaximum();
            xViewMin = ((ScrollableMathAxisMapper) xMapper).getViewRange().getMinimum();
        }
        if (yMapper instanceof ScrollableMathAxisMapper) {
            yViewBound = ((ScrollableMathAxisMapper) yMapper).getViewRange().getMaximum();
            yViewMin = ((ScrollableMathAxisMapper) yMapper).getViewRange().getMinimum();
        }
        double xRange = xViewBound - xViewMin;
        double yRange = yViewBound - yViewMin;
        for (int i = 0; i < outlines.size(); i++) {
            Polygon poly = new Polygon();
            ArrayList points = (ArrayList) outlines.get(i);
            for (int j = 0; j < points.size(); j++) {
                Point2D p = (Point2D) points.get(j);
                projector.project(this.mapper.map((p.x - xViewMin) / xRange, (p.y - yViewMin) / yRange, center), pt);
                poly.addPoint(pt.x, pt.y);
            }
            // Outlines that give no points are not added as polygons.
            if (poly.npoints > 0) {
                polygons.add(poly);
            }
        }
        return polygons;
    }

    /**
     * Adds index i's absolute Y values of this series and every series below it to totals, those
     * below also to stackOffsets, then the series above to totals only.
     */
    private void accumulateStack(int i) {
        // The X value at i is what other series are matched on when stacking by value.
        Object x = ((ChartDataModel2D) getDataModel()).getXValueAt(i);
        // this series and the series below it
        for (PercentageAreaSeries item = this; item != null; item = (PercentageAreaSeries) item.getStackBaseSeries()) {
            ChartDataModel2D model = item.model;
            Number y;
            int vi = i;
            // This series, or any series when not stacking by value, is read at the same index;
            // otherwise the first index with an equal X is used, and a missing X contributes
            // nothing.
            if (item == this || !isStackedByValue()) {
                y = (Number) model.getYValueAt(i);
            } else {
                vi = indexOfX(model, x);
                y = vi >= 0 ? (Number) model.getYValueAt(vi) : null;
            }
            // Values are added as absolute magnitudes, so a negative value takes up as much height
            // as a positive one of the same size.
            if (y != null) {
                if (item != this) {
                    if (model.getXValueAt(vi) != null) {
                        stackOffsets[i] += Math.abs(y.doubleValue());
                    }
                } else {
                    stackOffsets[i] = 0;
                }
                // A value whose X is null adds nothing to the total.
                if (model.getXValueAt(vi) != null) {
                    totals[i] += Math.abs(y.doubleValue());
                }
            }
        }
        // the series stacked above this one
        for (PercentageAreaSeries item = (PercentageAreaSeries) topSeries; item != null; item = (PercentageAreaSeries) item.topSeries) {
            // Series above only add to the total; they do not raise this layer's base.
            ChartDataModel2D model = (ChartDataModel2D) item.getDataModel();
            Number y;
            int vi = i;
            if (item == this || !isStackedByValue()) {
                y = (Number) model.getYValueAt(i);
            } else {
                vi = indexOfX(model, x);
                y = vi >= 0 ? (Number) model.getYValueAt(vi) : null;
            }
            if (y != null && model.getXValueAt(vi) != null) {
                totals[i] += Math.abs(y.doubleValue());
            }
        }
        // A zero total means every stacked value is zero, so any non-zero divisor gives zero shares.
        if (totals[i] == 0.0) {
            totals[i] = 1.0;
        }
    }

    /**
     * Linear search for the first index whose X equals the given object; -1 when none does.
     */
    private int indexOfX(ChartDataModel2D model, Object x) {
        int valueCount = model.getValueCount();
        for (int i = 0; i < valueCount; i++) {
            if (model.getXValueAt(i) != null && model.getXValueAt(i).equals(x)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Negative precision is clamped to 0.
     */
    public void setNumberPrecision(int numbersPrecision) {
        if (numbersPrecision < 0) {
            this.numbersPrecision = 0;
            return;
        }
        this.numbersPrecision = numbersPrecision;
    }

    public int getNumberPrecision() {
        return numbersPrecision;
    }

    /**
     * No check is made on the value; anything other than 0, 1 or 2 acts as CUSTOM_LABELS.
     */
    public void setLabelVisibility(int state) {
        labelVisibility = state;
    }

    public int getLabelVisibility() {
        return labelVisibility;
    }

    /**
     * Legend swatch: a six-point polygon filled and stroked with the series style, with the marker
     * drawn on it when one is set.
     */
    public class AreaSeriesLegendSymbol extends LegendSymbol {
        protected final Style style;

        public AreaSeriesLegendSymbol(Style style) {
            this.style = style;
        }

        /**
         * Draws with the style passed at construction; the style argument is not used.
         */
        public void draw(Graphics g, Style style, Rectangle r) {
            Polygon polygon;
            // Line type 1 gives a step: the left half at mid height, the right half at full
            // height, and the marker at the inner corner.
            if (PercentageAreaSeries.this.getLineType() == 1) {
                int xp[] = {r.x, r.x + r.width / 2, r.x + r.width / 2, r.x + r.width, r.x + r.width, r.x};
                int yp[] = {r.y + r.height / 2, r.y + r.height / 2, r.y, r.y, r.y + r.height, r.y + r.height};
                polygon = new Polygon(xp, yp, 6);
            } else {
                // Otherwise a zigzag top with peaks at the left third and right edge, and the
                // marker at the valley two thirds across.
                int xp[] = {r.x, r.x + r.width / 3, r.x + 2 * r.width / 3, r.x + r.width, r.x + r.width, r.x};
                int yp[] = {r.y + r.height / 3, r.y, r.y + r.height / 3, r.y, r.y + r.height, r.y + r.height};
                polygon = new Polygon(xp, yp, 6);
            }
            Color fillColor = this.style.getColor("fill");
            if (fillColor == null) {
                fillColor = Color.gray;
            }
            // The composite applies only to the fill; the outline is drawn with the stroke and
            // foreground after it is reset.
            Graphics2DFallback.strategy.setComposite(g, this.style.getComposite());
            g.setColor(fillColor);
            g.fillPolygon(polygon);
            Graphics2DFallback.strategy.setComposite(g, null);
            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke());
            g.setColor(this.style.getForeground());
            g.drawPolygon(polygon);
            Graphics2DFallback.strategy.setStroke(g, null);
            Marker marker = (Marker) this.style.getObject("marker");
            if (marker != null) {
                if (PercentageAreaSeries.this.getLineType() == 1) {
                    marker.setLocation(DirectProjector.instance,
                            new Point2D(r.x + r.width / 2, r.y + (r.height - 1) / 2));
                } else {
                    marker.setLocation(DirectProjector.instance,
                            new Point2D(r.x + 2 * r.width / 3, r.y + (r.height - 1) / 3));
                }
                marker.prepare(g);
                marker.draw(g);
                marker.reset();
            }
        }

        /**
         * Fixed 10-pixel height; the width is the width of "xXx" in the current font.
         */
        public int getPreferredHeight(Graphics g) {
            return 10;
        }

        public int getPreferredWidth(Graphics g) {
            return g.getFontMetrics().stringWidth("xXx");
        }
    }
}
