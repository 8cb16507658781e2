/*
 * Draws a waterfall bar chart in which each bar spans from the running sum before its point to the
 * running sum after it. An optional extra bar at a caller-given X spans the sum of all Y values.
 * determineBarPosition works out each bar's bottom and top in data units and maps them to pixels.
 * draw2DBars lets the base class draw the regular bars, then draws the cumulative bar with its
 * outline, hotspot and label. The total is cached in a field that computeTotal refreshes on
 * data-model changes, and also at draw time when it is zero.
 */
package lt.selmera.chart.chart2D;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.models.SimpleAnnotatedChartDataModel2D;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

/**
 * A chart element that represents series of values as bars (rectangles).
 * This is a variant of the BarSeries with cumulative value capability
 * added.
 *
 */
public class WaterfallBarSeries extends BarSeries {


    private boolean cumulativeShown = false;
    /**
     * X value at which the cumulative bar is placed; when null the bar gets no height in
     * determineBarPosition and, unless null values are shown, is not drawn.
     */
    private Object cumulativeX;
    /**
     * Explicit text for the cumulative bar label; when null, draw2DBars may format the total
     * instead.
     */
    private String cumulativeLabel;
    /**
     * Sum of the model's non-null Y values, cached by computeTotal.
     */
    private double cumulativeTotal = 0d;

    /**
     * Creates an instance of WaterfallBarSeries.
     *
     * @param model    - the underlying data model.
     * @param xAxis    - the X-axis of the chart.
     * @param yAxis    - the Y-axis of the chart.
     */
    public WaterfallBarSeries(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
        this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
    }

    /**
     * Creates an instance of WaterfallBarSeries, based on pre-defined plane projector and axes.
     *
     * @param model   - the underlying data model.
     * @param planeMapper   - the plane projector.
     * @param xMapper   - the base X-axis.
     * @param yMapper   - the base Y-axis.
     */
    public WaterfallBarSeries(ChartDataModel2D model,
                              PlaneMapper planeMapper,
                              AxisMapper xMapper,
                              AxisMapper yMapper) {
        super(model, planeMapper, xMapper, yMapper);
        // Only a y-mapper without a number format gets this default, so a format set before
        // construction is kept. The US locale fixes the decimal point whatever the platform
        // default, and the pattern prints at most two fraction digits without grouping, e.g.
        // 1234.567 shows as 1234.57.
        if (yMapper != null && yMapper instanceof MathAxisMapper && ((MathAxisMapper) yMapper).getNumberFormat() == null) {
            DecimalFormat fmt = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
            fmt.applyPattern("##0.##");
            ((MathAxisMapper) yMapper).setNumberFormat(fmt);
        } else if (yMapper != null && yMapper instanceof ScrollableMathAxisMapper && ((ScrollableMathAxisMapper) yMapper).getNumberFormat() == null) {
            DecimalFormat fmt = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
            fmt.applyPattern("##0.##");
            ((ScrollableMathAxisMapper) yMapper).setNumberFormat(fmt);
        }
    }

    /**
     * Creates an instance of WaterfallBarSeries, based on pre-defined axes and default Cartesian projector.
     *
     * @param model   - the underlying data model.
     * @param xMapper the base X-axis.
     * @param yMapper the base Y-axis.
     */
    public WaterfallBarSeries(ChartDataModel2D model, AxisMapper xMapper, AxisMapper yMapper) {
        this(model, new PlaneMapper2D(), xMapper, yMapper);
    }

    /**
     * Overridden method which calculates bar's starting point and height.
     * @param pointIndex - index of data point
     * @param stackPosition - bar position object to write results in.
     */
    @Override
    public void determineBarPosition(int pointIndex, BarSeries.StackedBarPosition stackPosition) {
        // The zero base in mapped coordinates, from which the first segment appended to
        // stackPosition is measured.
        double basePoint = yMapper.map(getZeroBaseValue());
        double barTop = getZeroBaseValue();
        double barBottom = getZeroBaseValue();
        // Collects this series followed by each stack base below it; the inner loop then walks the
        // list from the last collected base back to this series.
        ObjectArray stackedStuff = new ObjectArray();
        BarSeries series = this;
        while (true) {
            stackedStuff.addElement(series);
            if ((series = series.getStackBaseSeries()) == null) {
                int i = stackedStuff.size() - 1;
                while (i >= 0) {
                    series = (BarSeries) stackedStuff.elementAt(i);
                    ChartDataModel2D curDataSet = (ChartDataModel2D) series.getDataModel();

                    // Index getValueCount() is one past the last data point and stands for the
                    // cumulative bar, which spans cumulativeTotal on top of the current barTop.
                    if (pointIndex == model.getValueCount() && cumulativeShown) {
                        // the cumulative bar spans the total of the series
                        if (cumulativeX != null) {
                            barBottom = barTop;
                            barTop += ((WaterfallBarSeries) stackedStuff.elementAt(i)).cumulativeTotal;
                        }
                    } else {
                        // Running sum over points 0..pointIndex: afterwards barBottom holds the
                        // sum before the last counted point and barTop the sum including it.
                        // Example: values 5, -2, 3 with pointIndex 1 give barBottom 5 and barTop
                        // 3.
                        for (int j = 0; j <= pointIndex; j++) {
                            Number yNum = (Number) curDataSet.getYValueAt(j);
                            Object xNum = curDataSet.getXValueAt(j);
                            if (xNum != null && yNum != null && !isStackedByValue()) {
                                if (yNum != null) {
                                    barBottom = barTop;
                                    barTop += yNum.doubleValue();
                                } else if (!getShowNullValues()) {
                                    continue;
                                }
                            }
                        }
                    }

                    // Swaps the pair through their sum so barBottom never exceeds barTop: with 5
                    // and 3 the sum is 8, barTop becomes 5 and barBottom 3.
                    if (barBottom > barTop) {
                        double height = barBottom + barTop;
                        barTop = height - barTop;
                        barBottom = height - barBottom;
                    }

                    i--;
                }

                // The shift by series stacked above applies to every regular point; it is skipped
                // only for the cumulative index while the cumulative bar is shown.
                if ((pointIndex != model.getValueCount() && cumulativeShown) || !cumulativeShown) {

                    series = topSeries;
                    while (series != null) {
                        ChartDataModel2D topDataSet = (ChartDataModel2D) series.getDataModel();
                        // For each series above, every earlier point's value moves the whole bar,
                        // and the current point's value does so only when negative.
                        for (int j = pointIndex; j >= 0; j--) {
                            Number yNum = (Number) topDataSet.getYValueAt(j);
                            Object xNum = topDataSet.getXValueAt(j);
                            if (xNum != null && yNum != null && !isStackedByValue()) {
                                if (j < pointIndex || (j == pointIndex && yNum.doubleValue() < 0)) {
                                    barBottom += yNum.doubleValue();
                                    barTop += yNum.doubleValue();
                                }
                                if (barBottom > barTop) {
                                    double height = barBottom + barTop;
                                    barTop = height - barTop;
                                    barBottom = height - barBottom;
                                }
                            }
                        }
                        series = series.topSeries;
                    }
                }
                // The first segment runs from the zero base to the mapped bottom. The second is
                // measured from the top that stackPosition reports after the first append, so the
                // order of the two calls matters.
                stackPosition.reset();
                stackPosition.appendBar(yMapper.map(new Double(barBottom)) - basePoint);
                stackPosition.appendBar(yMapper.map(new Double(barTop)) - stackPosition.getBarTop());
                return;
            }
        }
    }

    /**
     * Sets flag if cumulative value needs to be drawn.
     * @param x - x coordinate.
     * @param cumulative - flag
     */
    public void showCumulativeValue(Object x, boolean cumulative) {
        showCumulativeValue(x, null, cumulative);
    }

    /**
     * Sets flag if cumulative value needs to be drawn.
     * @param cumulative - flag
     * @param cumulativeLabel - label to draw
     * @param x - x coordinate.
     */
    public void showCumulativeValue(Object x, String cumulativeLabel, boolean cumulative) {
        // The X value and label are stored only when the flag actually changes, so repeating a
        // call with the same flag leaves the earlier X and label in place.
        if (cumulativeShown != cumulative) {
            cumulativeShown = cumulative;
            cumulativeX = x;
            this.cumulativeLabel = cumulativeLabel;
        }
    }

    /**
     * Draws the regular bars through the base class, then the cumulative bar at index
     * getValueCount(), the index determineBarPosition treats as cumulative. Returns early when the
     * bar lies outside the mapped range, in the null-color case, without an X value, in draft
     * mode, or when the y-mapper cannot format the total.
     */
    protected void draw2DBars(Graphics g2D, BarSeries.RenderContext dc) {

        super.draw2DBars(g2D, dc);

        if (cumulativeShown && model.getValueCount() > 0) {

            // A total of exactly zero is recomputed on every draw, since zero also marks a total
            // never computed.
            if (cumulativeTotal == 0)
                this.computeTotal();

            HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
            Rectangle projectionArea = getProjector().getProjectionArea();
            TextPainter coveredText = new TextPainter(null, 1, 1);
            coveredText.setMargin(30);

            clipList = new IndexedClipList();

            Graphics2DFallback.strategy.setAntialiasing(g2D, false);

            int i = model.getValueCount();
            BarSeries.BarRenderContext bDC = new BarSeries.BarRenderContext(dc);

            bDC.index = i;
            // The bar is shifted from the mapped X by minBarWidth times (relativeOffset - 0.5);
            // with relativeOffset 0.5 it starts exactly at the mapped X.
            bDC.originX = (xMapper.map(cumulativeX) + dc.minBarWidth * (relativeOffset - .5f));
            // Mapped X values are compared against 0 and 1, so a bar ending left of 0 or starting
            // right of 1 is not drawn.
            if (bDC.originX + dc.barSpan < 0 || bDC.originX > 1)
                return;
            Rectangle newBrick = bDC.getBarBounds();
            if (getShowNullValues() && style.getColor("nullSeriesColor") != null) {
                g2D.setColor(style.getColor("nullSeriesColor"));
                // Offset 1 puts the line one pixel left of, or above, the bar edge when the base
                // value is zero. An edge outside the projection area is clamped just inside it:
                // area x 10 and bar x 4 give offset -7 and a line at x 11.
                int offset = (bDC.getBaseValue() == 0.d) ? 1 : 0;
                // Orientation 1 draws a vertical line at the bar's x edge; otherwise a horizontal
                // line is drawn at its y edge.
                if (getOrientation() == 1) {

                    if (projectionArea.x >= newBrick.x) {
                        offset = newBrick.x - projectionArea.x - 1;
                    } else if (projectionArea.x + projectionArea.width <= newBrick.x) {
                        offset = newBrick.x - projectionArea.x - projectionArea.width + 1;
                    }
                    g2D.drawLine(newBrick.x - offset, newBrick.y, newBrick.x - offset, newBrick.y + newBrick.height);
                } else {
                    if (projectionArea.y >= newBrick.y) {
                        offset = newBrick.y - projectionArea.y - 1;
                    } else if (projectionArea.y + projectionArea.height <= newBrick.y) {
                        offset = newBrick.y - projectionArea.y - projectionArea.height + 1;
                    }
                    g2D.drawLine(newBrick.x, newBrick.y - offset, newBrick.x + newBrick.width, newBrick.y - offset);
                }
                // In this case only the line is drawn, and the bar itself, its hotspot and its
                // label are skipped.
                return;
            }
            if (!getShowNullValues() && cumulativeX == null)
                return;

            String barKey = "" + i;
            draw2DBar(g2D, barKey, newBrick);

            // Vertical bars with a label thickness under 5 are outlined in their fill color,
            // others in the outline color.
            if (dc.vertical && dc.labelThickness < 5) {
                g2D.setColor(style.getColor(barKey, "fill"));
            } else {
                g2D.setColor(style.getColor(barKey, "outline"));
            }

            // A zero width is widened to 1 so drawRect still leaves a visible line.
            if (newBrick.width == 0) {
                newBrick.width = 1;
            }
            g2D.drawRect(newBrick.x, newBrick.y, newBrick.width, newBrick.height);

            drawBarDecorations(i, g2D, newBrick);
            ChartEntity barEntity = getBarEntity(i);

            // Selection flag 1 adds a focus rectangle inset by one pixel on each side.
            if (style.getFlag(barKey, "selection") == 1) {
                g2D.setColor(style.getForeground("focus"));
                Graphics2DFallback.strategy.setStroke(g2D, style.getStroke("focus"));
                g2D.drawRect(newBrick.x + 1, newBrick.y + 1,
                        newBrick.width - 2,
                        newBrick.height - 2);
            }

            Graphics2DFallback.strategy.setStroke(g2D, null);
            // drawRect covers width + 1 by height + 1 pixels, so the bounds are grown to match
            // before being recorded as a clip region.
            newBrick.width += 1;
            newBrick.height += 1;
            clipList.add(i, newBrick);

            // Draft mode stops after the bar shape, without a hotspot or label.
            if (chart().isDraftMode())
                return;

            // The hotspot is limited to the part of the bar inside the projection area.
            hotSpotMap.mapEntity(barEntity, projectionArea.intersection(newBrick));
            // A label is drawn when one was given. Otherwise, for an annotated model whose label
            // position flag is not 2, the label is the formatted total.
            if (cumulativeLabel != null || (cumulativeLabel == null && model instanceof SimpleAnnotatedChartDataModel2D &&
                    style.getFlag("label", "position") != 2)) {
                if (cumulativeLabel == null && model instanceof SimpleAnnotatedChartDataModel2D &&
                        style.getFlag("label", "position") != 2) {
                    if (yMapper instanceof MathAxisMapper) {
                        // Uses the constructor's default format unless another one was set on the
                        // mapper.
                        cumulativeLabel = ((MathAxisMapper)yMapper).getNumberFormat().format(new Double(cumulativeTotal));
                    } else if (yMapper instanceof ScrollableMathAxisMapper) {
                        cumulativeLabel = ((ScrollableMathAxisMapper)yMapper).getNumberFormat().format(new Double(cumulativeTotal));
                    } else {
                        return;
                    }
                    coveredText.setText(cumulativeLabel);
                    // Clearing the field keeps the formatted total from being taken as an explicit
                    // label, so later draws format the current total again.
                    cumulativeLabel=null;
                } else{
                	if(cumulativeLabel==null) return;
                    coveredText.setText(cumulativeLabel);
                }
                String labelKey = "label." + i;
                g2D.setColor(style.getForeground(labelKey));
                g2D.setFont(style.getFont(labelKey));
                Graphics2DFallback.strategy.setHints(g2D, style.getRenderingHints());
                // Label bounds come from the text's minimum size; an empty rectangle means the
                // label is neither painted nor added to the clip list.
                Rectangle txtRect = bDC.getLabelBounds(coveredText.getMinimumSize(g2D));
                if (!txtRect.isEmpty()) {
                    clipList.add(i, txtRect);
                    coveredText.paint(g2D, projectionArea.intersection(txtRect));
                }               
            }
        }
    }


    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent e) {
        // The total is recomputed after the base class has handled the change, so the next draw
        // and layout see the new sum.
        super.handleDataModelChangeEvent(e);
        this.computeTotal();
    }

    private void computeTotal() {
        cumulativeTotal = 0d;
        // The first alternative implies the second, so every point with a non-null Y counts
        // regardless of its X value or getShowNullValues(). For Y values 5, null, -2 and 3 the
        // total is 6.
        for (int i = 0, n = model.getValueCount(); i < n; i++)
            if ((getShowNullValues() && model.getXValueAt(i) != null && model.getYValueAt(i) != null) || model.getYValueAt(i) != null)
                cumulativeTotal += ((Number) model.getYValueAt(i)).doubleValue();
    }

    /**
     * Tells whether cumulative value is shown on waterfall chart.
     */
    public boolean isCumulativeValueShown() {
        return cumulativeShown;
    }

}
