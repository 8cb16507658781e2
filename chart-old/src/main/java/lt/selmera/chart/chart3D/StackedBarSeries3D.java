/*
 * Draws several bar series as one stacked bar in pseudo-3D. Values, colours and bar extents all
 * come from the component series; its own model is an empty stub. The 2D path (draw2D for every
 * value, draw2DBar for a single value) sets up one reusable 3D shape and a depth offset derived
 * from the viewing angles. It then calls drawBarSegment twice per value, first to fill the
 * segments and then to paint annotation labels. The 3D path (draw3D) draws the same segments
 * through a lit Environment3D. Both paths order the segments of each value with getSeriesOrder and
 * register each drawn segment in the container's hot-spot map unless the chart is in draft mode.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.chart3D.engine.Abstract3DObject;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.TextPainter;

class StackedBarSeries3D extends BarSeries3D
{
    /**
     * Component series drawn as the segments of each stacked bar. It must hold at least one entry,
     * because the constructor and both 2D drawing methods read series[0].
     */
    protected BarSeries3D[] series;

    /**
     * Pass flags are tested with a bitwise AND in drawBarSegment, so each must be a distinct bit;
     * the callers pass one at a time.
     */
    private static final int PASS_FILL =    1;

    private static final int PASS_LABEL =   2;

    public StackedBarSeries3D(AxisMapper xAxisMapper, AxisMapper yAxisMapper, BarSeries3D[] series)
    {
        // The stacked series gets an empty model and its own plane mapper. Everything drawn is
        // read from the component series instead.
        super(new ModelStub(), new PlaneMapper2D(), xAxisMapper, yAxisMapper);

        this.series = series;
        // The label pass reads orientation from this series' own style, so it is copied here to
        // match the first component.
        style.setFlag("orientation", series[0].style.getFlag("orientation"));
    }

    protected void draw2D(Projector2D projector, Graphics graphics)
    {
        BarSeries.StackedBarPosition pos = new BarSeries.StackedBarPosition();

        int orientationFlag = series[0].style.getFlag("orientation");
        Abstract3DObject object = get3DObject(projector, orientationFlag);
        HotSpotMap map = chart().container().getHotSpotMap();

        // Hot-spot polygons from the previous drawing of each component are dropped before the
        // segments are mapped again.
        for (int series = 0; series < this.series.length; ++series)
            map.clearEntity(this.series[series]);

        int max = getMaxValueCount();

        // The narrowest component width is shrunk by the gap between bars, e.g. 0.1 with
        // relativeSpace 0.2 gives 0.08. Here one segment spans the whole bar.
        double barWidth = getBarWidth() * (1 - relativeSpace);
        double seriesWidth = barWidth;

        object.depth = barDepth * (1 - relativeDepth);
        object.angleY = angleY;
        object.angleX = angleX;

        Point3D row1Offset3D, row2Offset3D;

        // The depth offset turns (0, 0, barSeriesDepth) by both viewing angles. The same offset is
        // used for the fill and label rows.
        if (orientationFlag == 0)
        {
            row1Offset3D = rotateAboutYAxis(0, 0, barSeriesDepth, angleY);
            row1Offset3D = rotateAboutXAxis(row1Offset3D.x, row1Offset3D.y, row1Offset3D.z, angleX);
            row2Offset3D = row1Offset3D;
        }
        else
        {
            // Other orientations rotate about the X axis first, with the depth negated.
            row1Offset3D = rotateAboutXAxis(0, 0, -barSeriesDepth, angleY);
            row1Offset3D = rotateAboutYAxis(row1Offset3D.x, row1Offset3D.y, row1Offset3D.z, angleX);
            row2Offset3D = row1Offset3D;
        }

        // All fills are drawn before any label, so no later bar's fill can paint over a label
        // already drawn.
        for (int pass = 0; pass < max; ++pass)
            drawBarSegment(pass, projector, graphics, pos, object, map, max, barWidth,
                    seriesWidth, 0.0, row1Offset3D, PASS_FILL);

        for (int pass = 0; pass < max; ++pass)
            drawBarSegment(pass, projector, graphics, pos, object, map, max, barWidth,
                    seriesWidth, 0.0, row2Offset3D, PASS_LABEL);
    }

    protected void draw2DBar(int valueIndex, Projector2D projector, Graphics graphics)
    {
        BarSeries.StackedBarPosition pos = new BarSeries.StackedBarPosition();

        int orientationFlag = series[0].style.getFlag("orientation");
        Abstract3DObject object = get3DObject(projector, orientationFlag);
        HotSpotMap map = chart().container().getHotSpotMap();

        int max = getMaxValueCount();

        double barWidth = getBarWidth() * (1 - relativeSpace);

        double spaceWidth = 0.0;
        // The gap between group members shares relativeSeriesSpace of the bar, e.g. barWidth 0.1,
        // relativeSeriesSpace 0.2, groupSize 3 gives 0.02 / 2 = 0.01 per gap.
        if (groupSize > 1)
        {
            spaceWidth = barWidth * relativeSeriesSpace / (groupSize - 1);
        }

        // With the same numbers each member gets 0.08 / 3 ≈ 0.0267, so three members plus two gaps
        // fill 0.1 exactly.
        double seriesWidth = barWidth * (1 - relativeSeriesSpace);
              seriesWidth = seriesWidth / groupSize;

        object.depth = barDepth * (1 - relativeDepth);
        object.angleY = angleY;
        object.angleX = angleX;

        Point3D row1Offset3D, row2Offset3D;

        if (orientationFlag == 0)
        {
            row1Offset3D = rotateAboutYAxis(0, 0, barSeriesDepth, angleY);
            row1Offset3D = rotateAboutXAxis(row1Offset3D.x, row1Offset3D.y, row1Offset3D.z, angleX);
            row2Offset3D = row1Offset3D;
        }
        else
        {
            // Other orientations rotate about the X axis first, with the depth negated.
            row1Offset3D = rotateAboutXAxis(0, 0, -barSeriesDepth, angleY);
            row1Offset3D = rotateAboutYAxis(row1Offset3D.x, row1Offset3D.y, row1Offset3D.z, angleX);
            row2Offset3D = row1Offset3D;
        }

        // Unlike draw2D, this does not clear the hot-spot map before mapping the segment.
        drawBarSegment(valueIndex, projector, graphics, pos, object, map, max,
                barWidth, seriesWidth, spaceWidth, row1Offset3D, PASS_FILL);

        drawBarSegment(valueIndex, projector, graphics, pos, object, map, max,
                barWidth, seriesWidth, spaceWidth, row2Offset3D, PASS_LABEL);
    }

    private void drawBarSegment(int valueIndex, Projector2D projector, Graphics graphics,
        BarSeries.StackedBarPosition pos, Abstract3DObject object, HotSpotMap map, int maxValues,
		double barWidth, double seriesWidth, double spaceWidth, Point3D offset3D, int pass)
    {
        // Segments are drawn lowest upper edge first, so a segment reaching higher is painted over
        // those below it.
        int[] order3 = getSeriesOrder(valueIndex + 1);

        for (int series = 0; series < this.series.length; ++series)
        {
            ChartDataModel2D model = (ChartDataModel2D)this.series[order3[series]].getDataModel();

            // A series is skipped when it has no value at this index or a null X. A null Y is
            // drawn only when the series shows null values and has a nullSeriesColor.
            if (model.getValueCount() < valueIndex + 1) continue;
            if (model.getXValueAt(valueIndex) == null) continue;
            if (model.getYValueAt(valueIndex) == null &&
                    (!this.series[order3[series]].getShowNullValues() ||
                     this.series[order3[series]].style.getColor("nullSeriesColor") == null)) continue;

            double position = xMapper.map(model.getXValueAt(valueIndex));

            String valueKey = "" + valueIndex;

            object.width = seriesWidth;

            int layout = ((PseudoChart3D)chart()).getLayout();

            // Layout 0 centres the bar on its position; other layouts shift it by its index in the group.
            if (layout == 0)
            {
                object.x = position - barWidth / 2.0;
            }
            else
            {
                // For example, indexInGroup 1 with seriesWidth 0.0267 and spaceWidth 0.01 shifts
                // the bar right by 0.0367.
                object.x = position - barWidth / 2.0 + (seriesWidth + spaceWidth) * indexInGroup;
            }

			// Coordinates here are normalised to 0..1. A segment wholly outside is skipped; a
			// partly outside one is clipped below.
			if (object.x + object.width < 0 || object.x > 1)
				continue;

            // For example, x = -0.05 with width 0.1 becomes x = 0 with width 0.05.
            if (object.x < 0)
            {
                object.width -= Math.abs(object.x);
                object.x = 0;
            }
            if (object.x + object.width > 1)
                object.width = 1 - object.x;

            this.series[order3[series]].determineBarPosition(valueIndex, pos);

            // Base and top may come in either order (e.g. negative values), so y is always the
            // lower edge and height stays non-negative.
            if (pos.getBarTop() > pos.getBarBase())
            {
                object.y = pos.getBarBase();
                object.height = pos.getBarTop() - object.y;
            }
            else
            {
                object.y = pos.getBarTop();
                object.height = pos.getBarBase() - object.y;
            }

			if (object.y + object.height < 0 || object.y > 1)
				continue;

            if (object.y < 0)
            {
                object.height -= Math.abs(object.y);
                object.y = 0;
            }
            if (object.y + object.height > 1)
                object.height = 1 - object.y;

            // The depth offset is added after clipping, so clipping works on unshifted
            // coordinates.
            object.x = object.x + offset3D.x;
            object.y = object.y + offset3D.y;
            object.alpha = this.series[order3[series]].getTransparencyValue();

            if ((pass & PASS_FILL) == PASS_FILL)
            {
                // A selected value uses the focus colours, falling back to dark grey when a focus
                // colour is unset, together with the focus stroke.
                if (this.series[order3[series]].style.getFlag(valueKey, "selection") == 1)
                {
                    object.outLineColor = (this.series[order3[series]].style.getForeground("focus") == null) ?
                         Color.darkGray : this.series[order3[series]].style.getForeground("focus");
                    object.fillColor = (this.series[order3[series]].style.getBackground("focus") == null) ?
                         Color.darkGray : this.series[order3[series]].style.getBackground("focus");
                    Graphics2DFallback.strategy.setStroke(graphics, this.series[order3[series]].style.getStroke("focus"));
                }
                else if (model.getYValueAt(valueIndex) == null)
                {
                    object.outLineColor = this.series[order3[series]].style.getColor("nullSeriesColor");
                    object.fillColor = this.series[order3[series]].style.getColor("nullSeriesColor");
                    Graphics2DFallback.strategy.setStroke(graphics, this.series[order3[series]].style.getStroke());
                }
                else
                {
                    object.outLineColor = this.series[order3[series]].style.getColor(valueKey, "outline");
                    object.fillColor = this.series[order3[series]].style.getColor(valueKey, "fill");
                    // Ordinary segments take the stroke of this stacked series, not of the
                    // component.
                    Graphics2DFallback.strategy.setStroke(graphics, style.getStroke());
                }

                object.draw(graphics);

                // Each segment polygon is mapped to its component's bar entity, so a hit resolves
                // to the individual series and value.
                if (!chart().isDraftMode())
                {
                    // map stacked bar segments
                    map.mapEntity(this.series[order3[series]].getBarEntity(valueIndex), object.getActivePolygon());
                }
            }

            // Draws annotation labels for models that provide them.
            if ((pass & PASS_LABEL) == PASS_LABEL && model instanceof ChartDataModelAnnotations)
            {
                Rectangle projectionArea = projector.getProjectionArea();
                Rectangle area = new Rectangle(projectionArea);

                // The shift of the projected origin caused by the depth offset moves the label
                // area along with the bar row.
                Point forMove = projector.project(planeMapper.map(0.0, 0.0));
                Point zeroPos = projector.project(planeMapper.map(offset3D.x, offset3D.y));

                area.x += zeroPos.x - forMove.x;
                area.y -= forMove.y - zeroPos.y;

                // A second shift by the object's own depth moves the area to the front face of the
                // bar.
                Point3D labelOffset = rotateAboutYAxis(0, 0, object.depth, angleY);
                labelOffset = rotateAboutXAxis(labelOffset.x, labelOffset.y, labelOffset.z, angleX);

                int orientation = style.getFlag("orientation");

                Point labelOffset2D;

                if (orientation == 0)
                {
                    labelOffset2D = projector.project(planeMapper.map(labelOffset.x, labelOffset.y));
                }
                else
                {
                    // For non-zero orientation the rotated x and y are swapped before mapping to
                    // the plane.
                    labelOffset2D = projector.project(planeMapper.map(labelOffset.y, labelOffset.x));
                }

                area.x += labelOffset2D.x - forMove.x;
                area.y -= forMove.y - labelOffset2D.y;

                // The label area covers the projection area and its shifted copy, so labels may
                // extend into the depth margin.
                Rectangle labelArea = projectionArea.union(area);

                TextPainter tp = new TextPainter(null, 1, 1);

                String label = ((ChartDataModelAnnotations)model).getLabelAt(valueIndex);

                if (label != null)
                {
                    tp.setText(label);
                    graphics.setColor(style.getForeground(valueKey));
                    graphics.setFont(style.getFont(valueKey));

                    Dimension ps = tp.getMinimumSize(graphics);
                    // Label position is read per value under the key "label.<index>"; label colour
                    // and font come from this series' style.
                    int labelPositioning = style.getFlag(new StringBuffer().append("label.").
                            append(valueIndex).toString(), "position");
                    Rectangle bounds = object.getLabelBounds(ps, labelPositioning);

                    if (!bounds.isEmpty())
                    {
                        int diff;

                        // Keep the label inside the visible label area.
                        if (labelPositioning == 0)
                        {
                            // For position 0 in orientation 0 a label above the area's top is
                            // pushed down. For example, labelArea.y 10 and bounds.y 4 gives
                            // bounds.y 10.
                            if (orientation == 0)
                            {
                                diff = labelArea.y - bounds.y;
                                if (diff > 0)
                                    bounds.y += diff;
                            }
                            else
                            {
                                // For other orientations a label past the right edge is pulled
                                // left by the overshoot.
                                diff = (bounds.x + bounds.width) - (labelArea.x + labelArea.width);
                                if (diff > 0)
                                    bounds.x -= diff;
                            }
                        }

                        // Whatever still lies outside the label area is cut off by painting only
                        // into the intersection.
                        tp.paint(graphics, labelArea.intersection(bounds));
                    }
                }
            }
        }
    }

    protected void draw3D(Projector3D projector, Graphics graphics)
    {
        HotSpotMap map = chart().container().getHotSpotMap();

        for (int series = 0; series < this.series.length; ++series)
            map.clearEntity(this.series[series]);

        BarSeries.StackedBarPosition pos = new BarSeries.StackedBarPosition();
        Environment3D env = new Environment3D(projector);

        // Every 3D segment is lit from the same fixed direction.
        env.setLightVector(new Vector3D(-2, 0, 1));
        Graphics2DFallback.strategy.setComposite(graphics, style.getComposite());
        Graphics2DFallback.strategy.setStroke(graphics, style.getStroke());

        Abstract3DObject object = get3DObject(env);

        int max = getMaxValueCount();

        ChartDataModel2D model = (ChartDataModel2D)series[0].getDataModel();

        double barWidth = getBarWidth();
        double seriesWidth = barWidth;

        // relativeSpace is applied twice here, e.g. barWidth 0.1 with relativeSpace 0.2 gives 0.08
        // and then an object width of 0.064.
        seriesWidth = seriesWidth - seriesWidth * relativeSpace;
        object.width = seriesWidth - seriesWidth * relativeSpace;
        object.depth = 1 - relativeDepth;

        for (int value = 0; value < max; ++value)
        {
            int[] order3 = getSeriesOrder(value + 1);

            for (int series = 0; series < this.series.length; ++series)
            {
                model = (ChartDataModel2D)this.series[order3[series]].getDataModel();

                if (model.getValueCount() < value + 1)
                    continue;

                if (model.getXValueAt(value) == null) continue;

                if (model.getYValueAt(value) == null &&
                    (!this.series[order3[series]].getShowNullValues() ||
                     this.series[order3[series]].style.getColor("nullSeriesColor") == null)) continue;

                double position = xMapper.map(model.getXValueAt(value));

                String valueKey = "" + (value);

                // Unlike the 2D path, segments are centred on their position with no group shift,
                // clipping or depth offset.
                object.x = position - object.width / 2.0;

                this.series[order3[series]].determineBarPosition(value, pos);

                if (pos.getBarTop() > pos.getBarBase())
                {
                    object.y = pos.getBarBase();
                    object.height = pos.getBarTop() - object.y;
                }
                else
                {
                    object.y = pos.getBarTop();
                    object.height = pos.getBarBase() - object.y;
                }

                object.alpha = this.series[order3[series]].getTransparencyValue();

                if (this.series[order3[series]].style.getFlag(valueKey, "selection") == 1)
                {
                    object.outLineColor = (this.series[order3[series]].style.getForeground("focus") == null) ?
                         Color.darkGray : this.series[order3[series]].style.getForeground("focus");
                    object.fillColor = (this.series[order3[series]].style.getBackground("focus") == null) ?
                         Color.darkGray : this.series[order3[series]].style.getBackground("focus");
                    Graphics2DFallback.strategy.setStroke(graphics, this.series[order3[series]].style.getStroke("focus"));
                }
                else if (model.getYValueAt(value) == null)
                {
                    object.outLineColor = this.series[order3[series]].style.getColor("nullSeriesColor");
                    object.fillColor = this.series[order3[series]].style.getColor("nullSeriesColor");
                    Graphics2DFallback.strategy.setStroke(graphics, this.series[order3[series]].style.getStroke());
                }
                else
                {
                    object.outLineColor = this.series[order3[series]].style.getColor(valueKey, "outline");
                    object.fillColor = this.series[order3[series]].style.getColor(valueKey, "fill");
                    Graphics2DFallback.strategy.setStroke(graphics, style.getStroke());
                }

                object.draw(graphics);

                if (!chart().isDraftMode())
                {
                    // map stacked bar segments
                    map.mapEntity(this.series[order3[series]].getBarEntity(value), object.getActivePolygon());
                }
            }
        }
    }

    /**
     * Returns the largest value count among the components, so drawing covers the longest series;
     * components shorter than this are skipped per value.
     */
    private int getMaxValueCount()
    {
        int max = 0;

        for (int series = 0; series < this.series.length; ++series)
            max = Math.max(max, ((ChartDataModel2D)this.series[series].getDataModel()).getValueCount());

        return max;
    }

    /**
     * Returns the narrowest component width, capped at 1, e.g. 0.8 and 0.6 give 0.6, and widths
     * all above 1 give 1.
     */
    public double getBarWidth()
    {
        double min = 1;

        for (int series = 0; series < this.series.length; ++series)
            min = Math.min(this.series[series].getBarWidth(), min);

        return min;
    }

    // Orders the series by the upper edge of their bars at the given value, lowest first.
    private int[] getSeriesOrder(int numbers)
    {
        // The argument is one past the value index, so the position is read at numbers - 1.
        BarSeries.StackedBarPosition pos = new BarSeries.StackedBarPosition();
        double positions[] = new double[series.length];

        for (int series = 0; series < this.series.length; ++series)
        {
            this.series[series].determineBarPosition(numbers - 1, pos);
            // The upper edge of each series' bar is the greater of base and top.
            positions[series] = Math.max(pos.getBarBase(), pos.getBarTop());
        }

        int order[] = new int[this.series.length];

        // This is a selection sort: each round picks the smallest remaining edge and marks it used
        // with Integer.MAX_VALUE. For example, edges [0.7, 0.3, 0.5] give order [1, 2, 0].
        for (int series = 0; series < this.series.length; ++series)
        {
            double bestDistance = Integer.MAX_VALUE;
            int bestIndex = 0;

            for (int series2 = 0; series2 < this.series.length; ++series2)
            {
                // A strict comparison keeps the lower index first when edges tie.
                if (positions[series2] < bestDistance)
                {
                    bestDistance = positions[series2];
                    bestIndex = series2;
                }
            }

            order[series] = bestIndex;
            positions[bestIndex] = Integer.MAX_VALUE;
        }

        return order;
    }

    /**
     * Model with no values and no events, used only as the stacked series' own model.
     */
    private static class ModelStub implements ChartDataModel2D
    {
        public void addListener(ChartDataModelListener listener)
        {
        }

        public void removeListener(ChartDataModelListener listener)
        {
        }

        public int getValueCount()
        {
            return 0;
        }

        public Object getXValueAt(int index)
        {
            return null;
        }

        public Object getYValueAt(int index)
        {
            return null;
        }
    }
}
