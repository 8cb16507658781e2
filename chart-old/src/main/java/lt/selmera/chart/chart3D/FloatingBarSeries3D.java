/*
 * Draws floating bars in a pseudo-3D chart from a 3D data model. The Y value of a bar gives its
 * length, and the Z value lifts its base above the running total of the series stacked below it.
 * The constructors wrap the 3D model in a private adapter, so the inherited 2D bar code sees only
 * X and Y, while this class keeps the 3D model for Z lookups and null checks. Both drawing paths
 * clip each box to the unit plane, call determineBarPosition to fill a reused StackedBarPosition,
 * pick colours from style, draw the box and register its polygon for hit testing. Only drawBar
 * also paints annotation labels.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.chart3D.engine.Abstract3DObject;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

public class FloatingBarSeries3D extends BarSeries3D {

    /**
     * The same object the adapter wraps, kept so Z values can be read directly.
     */
    protected ChartDataModel3D model;

    public FloatingBarSeries3D(ChartDataModel3D dataModel, Axis2D xAxis, Axis2D yAxis) {
        this(dataModel, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
    }

    public FloatingBarSeries3D(ChartDataModel3D model, PlaneMapper planeMapper, AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
        // The superclass only receives the X/Y adapter, and the legend symbol is built after the
        // 3D model is stored.
        super(new ModelAdapter_3Dto2D(model), planeMapper, xAxisMapper, yAxisMapper);
        this.model = model;
        initLegendSymbol();
    }

    public FloatingBarSeries3D(ChartDataModel3D dataModel, AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
        this(dataModel, new PlaneMapper2D(), xAxisMapper, yAxisMapper);
    }

    /**
     * Walks the stack from the bottom series up to this one, keeping a running top. Each layer
     * sets base = top + z and top += y + z, so only the last layer's base survives. With a zero
     * base of 0, a lower layer with y=3 and z=1 gives base 1 and top 4. This layer, with y=2 and
     * z=0.5, then gives base 4.5 and top 6.5. A null Y or Z resets both to the zero base, and
     * stacked series that are not floating add z=0.
     */
    public void determineBarPosition(final int valueIndex, final StackedBarPosition position)
    {
        // Mapped zero baseline; the lengths appended below are measured from it.
        double zero = yMapper.map(getZeroBaseValue());
        double zeroValue = getZeroBaseValue(),
                top = getZeroBaseValue(),
                base = getZeroBaseValue();

        // Index 0 holds this series and the last index holds the bottom of the stack, so the loop
        // below runs backwards to go bottom-up.
        ObjectArray bars = new ObjectArray();
        BarSeries series = this;
        do {
            bars.addElement(series);
            series = series.getStackBaseSeries();
        } while (series != null);

        Object xValue = ((ChartDataModel2D) this.getDataModel()).getXValueAt(valueIndex);
        for (int i = bars.size() - 1; i >= 0; i--) {
            Number number;
            int dataIndex = valueIndex;
            ChartDataModel2D dataModel = (ChartDataModel2D) ((BarSeries) bars.elementAt(i)).getDataModel();
            // When stacking by value, lower layers are matched by equal X value instead of by row.
            // dataIndex follows the match so the Z value comes from the same row. If no X value
            // matches, number stays null and the stack resets.
            if (i > 0 && isStackedByValue()) {
                Number xValueI = null;
                int xIndex = indexOfXValue3(dataModel, xValue);
                if (xIndex >= 0) {
                    xValueI = (Number)dataModel.getYValueAt(xIndex);
                    dataIndex = xIndex;
                }
                number = xValueI;
            } else {
                number = (Number)dataModel.getYValueAt(valueIndex);
            }

            if (number == null) {
                top = base = zeroValue;
                continue;
            }

            Number zNumber = new Double(0.0);
            if (bars.elementAt(i) instanceof FloatingBarSeries3D) {
                zNumber = (Number)((FloatingBarSeries3D)bars.elementAt(i)).model.getZValueAt(dataIndex);
                if (zNumber == null) {
                    top = base = zeroValue;
                    continue;
                }
            }

            // The base uses the top reached before this layer, not the updated one.
            base = top + zNumber.doubleValue();
            top += number.doubleValue() + zNumber.doubleValue();
            // Swaps without a temporary when y is negative. For example, base 5 and top 2 give sum
            // 7, then base = 2 and top = 5, so base ≤ top always holds afterwards.
            if (base > top) {
                double sum = top + base;
                base = sum - base;
                top = sum - base;
            }
        }

        // The first length runs from zero to the mapped base. The second is measured from
        // getBarTop() after that first append, so it spans only the floating part from base to
        // top.
        position.reset();
        position.appendBar(yMapper.map(base) - zero);
        position.appendBar(yMapper.map(top) - position.getBarTop());
    }

    /**
     * Linear scan that returns the first row whose non-null X equals xValue, or -1. It costs O(n)
     * for each stacked layer and each value.
     */
    private int indexOfXValue3(ChartDataModel2D dataModel, Object xValue) {
        for (int i = 0, n = dataModel.getValueCount(); i < n; i++) {
            if (dataModel.getXValueAt(i) != null && dataModel.getXValueAt(i).equals(xValue))
                return i;
        }
        return -1;
    }

    protected final void drawBar(int valueIndex, Projector2D projector, Graphics g, HotSpotMap hotSpotMap,
                                 StackedBarPosition position, Abstract3DObject box, double barGroupWidth, double relativeWidth, double interGroupSpace, Point3D offset) {
        // Skips rows with no X. Rows with a null Y or Z are still drawn only when null values are
        // shown and a nullSeriesColor is set.
        if (model.getXValueAt(valueIndex) == null || (((model.getYValueAt(valueIndex) == null) || (model.getZValueAt(valueIndex) == null)) && !(getShowNullValues() && style.getColor("nullSeriesColor") != null))) {
            return;
        }
        double xPos = xMapper.map(model.getXValueAt(valueIndex));
        String key = "" + valueIndex;
        box.width = relativeWidth;
        // Layout 0 puts every series at the group's left edge. Otherwise each series moves right
        // by its slot. For example, xPos 0.5, group width 0.2, bar width 0.05, space 0.01 and
        // indexInGroup 2 give x = 0.4 + 0.06·2 = 0.52.
        if (((PseudoChart3D) chart()).getLayout() == 0) {
            box.x = xPos - barGroupWidth / 2;
        } else {
            box.x = xPos - barGroupWidth / 2 + (relativeWidth + interGroupSpace) * indexInGroup;
        }
        // Boxes wholly outside [0,1] are skipped, and partly visible ones are trimmed. For
        // example, x = -0.02 with width 0.05 becomes x = 0 with width 0.03.
        if (box.x + box.width < 0 || box.x > 1) {
            return;
        }
        if (box.x < 0) {
            box.width -= Math.abs(box.x);
            box.x = 0;
        }
        if (box.x + box.width > 1) {
            box.width = 1 - box.x;
        }
        determineBarPosition(valueIndex, position);
        // Normalises so y is the lower edge and height is never negative, whichever end is higher.
        if (position.getBarTop() > position.getBarBase()) {
            box.y = position.getBarBase();
            box.height = position.getBarTop() - box.y;
        } else {
            box.y = position.getBarTop();
            box.height = position.getBarBase() - box.y;
        }
        if (box.y + box.height < 0 || box.y > 1) {
            return;
        }
        if (box.y < 0) {
            box.height -= Math.abs(box.y);
            box.y = 0;
        }
        if (box.y + box.height > 1) {
            box.height = 1 - box.y;
        }
        // The offset is added after clipping, so clipping is done in unshifted plane coordinates.
        box.x += offset.x;
        box.y += offset.y;
        // Colour precedence is selection first, then the null colour, then the per-value outline
        // and fill. Focus colours fall back to dark gray.
        if (style.getFlag(key, "selection") == 1) {
            box.outLineColor = style.getForeground("focus") == null ? Color.darkGray : style.getForeground("focus");
            box.fillColor = style.getBackground("focus") == null ? Color.darkGray : style.getBackground("focus");
            Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
        } else if ((model.getYValueAt(valueIndex) == null) || (model.getZValueAt(valueIndex) == null)) {
            box.outLineColor = style.getColor("nullSeriesColor");
            box.fillColor = style.getColor("nullSeriesColor");
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        } else {
            box.outLineColor = style.getColor(key, "outline");
            box.fillColor = style.getColor(key, "fill");
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        }
        box.draw(g);
        // Draft mode skips hot-spot registration, so those bars cannot be picked.
        if (!chart().isDraftMode()) {
            hotSpotMap.mapEntity(getSegmentEntity(valueIndex), box.getActivePolygon());
        }
        // Labels exist only when the 3D model itself supplies annotations.
        if (!(model instanceof ChartDataModelAnnotations)) {
            return;
        }
        // paint labels
        Rectangle userLocation = projector.getProjectionArea();
        // Shifts a copy of the projection area by the screen delta of the offset and of the
        // rotated depth vector. The union with the original area is the region labels may use.
        final Rectangle location = new Rectangle(userLocation);
        Point origin = projector.project(planeMapper.map(0, 0));
        Point deltaXY = projector.project(planeMapper.map(offset.x, offset.y));
        location.x += deltaXY.x - origin.x;
        location.y -= origin.y - deltaXY.y;
        // Turns the box depth into a screen delta by rotating it about Y and then about X.
        Point3D ul = rotateAboutYAxis(0, 0, box.depth, angleY);
        ul = rotateAboutXAxis(ul.x, ul.y, ul.z, angleX);
        Point deltaZY;
        int orientation = style.getFlag("orientation");
        // A non-zero orientation swaps the axes before mapping to the plane.
        if (orientation == 0) {
            deltaZY = projector.project(planeMapper.map(ul.x, ul.y));
        } else {
            deltaZY = projector.project(planeMapper.map(ul.y, ul.x));
        }
        location.x += deltaZY.x - origin.x;
        location.y -= origin.y - deltaZY.y;
        Rectangle labelArea = userLocation.union(location);
        // get label area and label position
        TextPainter p = new TextPainter(null, 1, 1);
        String label = ((ChartDataModelAnnotations) model).getLabelAt(valueIndex);
        if (label == null) {
            return;
        }
        p.setText(label);
        g.setColor(style.getForeground(key));
        g.setFont(style.getFont(key));
        Dimension dim = p.getMinimumSize(g);
        // The label position flag is looked up under the per-value key "label.<index>".
        int flag = style.getFlag("label." + valueIndex, "position");
        Rectangle labelPlace = box.getLabelBounds(dim, flag);
        // shift the label back inside the label area and clip it to that area
        if (labelPlace.isEmpty()) {
            return;
        }
        // For flag 0, a label is pushed down if it starts above the label area in orientation 0.
        // Otherwise it is pulled left if it passes the right edge. The intersection below then
        // clips whatever still sticks out.
        if (flag == 0) {
            if (orientation == 0) {
                int overflow = labelArea.y - labelPlace.y;
                if (overflow > 0) {
                    labelPlace.y += overflow;
                }
            } else {
                int overflow = labelPlace.x + labelPlace.width - (labelArea.x + labelArea.width);
                if (overflow > 0) {
                    labelPlace.x -= overflow;
                }
            }
        }
        labelPlace = labelArea.intersection(labelPlace);
        p.paint(g, labelPlace);
    }

    /**
     * Same per-value pipeline as drawBar, but each bar is centred on xPos with no group slot,
     * offset or labels. Light, composite and stroke are set once, and one box object is reused for
     * every value.
     */
    protected void draw3D(Projector3D projector, Graphics g) {
        HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
        StackedBarPosition position = new StackedBarPosition();
        Abstract3DObject box;
        Environment3D env = new Environment3D(projector);
        env.setLightVector(new Vector3D(-2, 0, 1));
        Graphics2DFallback.strategy.setComposite(g, style.getComposite());
        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        box = get3DObject(env);
        // Box depth is the part of the unit depth left after relativeDepth.
        box.depth = 1 - relativeDepth;
        double barWidth = getBarWidth();
        // Bar width minus its spacing share. For example, barWidth 0.1 and relativeSpace 0.2 give
        // 0.08.
        double relativeWidth = barWidth - barWidth * relativeSpace;
        box.alpha = alpha;
        for (int valueIndex = 0; valueIndex < model.getValueCount(); valueIndex++) {
            if ((model.getXValueAt(valueIndex) == null) || (((model.getYValueAt(valueIndex) == null) || (model.getZValueAt(valueIndex) == null)) && !(getShowNullValues() && style.getColor("nullSeriesColor") != null))) {
                continue;
            }
            double xPos = xMapper.map(model.getXValueAt(valueIndex));
            String key = "" + valueIndex;
            box.width = relativeWidth;
            box.x = xPos - relativeWidth / 2;
            if (box.x + box.width < 0 || box.x > 1) {
                continue;
            }
            if (box.x < 0) {
                box.width -= Math.abs(box.x);
                box.x = 0;
            }
            if (box.x + box.width > 1) {
                box.width = 1 - box.x;
            }
            determineBarPosition(valueIndex, position);
            if (position.getBarTop() > position.getBarBase()) {
                box.y = position.getBarBase();
                box.height = position.getBarTop() - box.y;
            } else {
                box.y = position.getBarTop();
                box.height = position.getBarBase() - box.y;
            }
            if (box.y + box.height < 0 || box.y > 1) {
                continue;
            }
            if (box.y < 0) {
                box.height -= Math.abs(box.y);
                box.y = 0;
            }
            if (box.y + box.height > 1) {
                box.height = 1 - box.y;
            }
            if (style.getFlag(key, "selection") == 1) {
                box.outLineColor = style.getForeground("focus") == null ? Color.darkGray : style.getForeground("focus");
                box.fillColor = style.getBackground("focus") == null ? Color.darkGray : style.getBackground("focus");
                Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
            } else if ((model.getYValueAt(valueIndex) == null) || (model.getZValueAt(valueIndex) == null)) {
                box.outLineColor = style.getColor("nullSeriesColor");
                box.fillColor = style.getColor("nullSeriesColor");
                Graphics2DFallback.strategy.setStroke(g, style.getStroke());
            } else {
                box.outLineColor = style.getColor(key, "outline");
                box.fillColor = style.getColor(key, "fill");
                Graphics2DFallback.strategy.setStroke(g, style.getStroke());
            }
            box.draw(g);
            if (!chart().isDraftMode()) {
                hotSpotMap.mapEntity(getSegmentEntity(valueIndex), box.getActivePolygon());
            }
        }
    }
    
    /**
     * Exposes only X and Y of the 3D model to the 2D bar code, and forwards listener registration
     * to the wrapped model.
     */
    private static class ModelAdapter_3Dto2D implements ChartDataModel2D, ChartDataModelAnnotations, Serializable {
        private ChartDataModel3D model3D;
        
        ModelAdapter_3Dto2D(ChartDataModel3D model3D) {
            this.model3D = model3D;
        }
        
        public int getValueCount() {
            return model3D.getValueCount();
        }
        
        public Object getXValueAt(int index) {
            return model3D.getXValueAt(index);
        }
        
        public Object getYValueAt(int index) {
            return model3D.getYValueAt(index);
        }
        
        public void addListener(ChartDataModelListener l) {
            model3D.addListener(l);
        }
        
        public void removeListener(ChartDataModelListener l) {
            model3D.removeListener(l);
        }
        
        public String getDescriptionAt(int index) {
            // Uses the model's own descriptions when it has them. Otherwise it falls back to the Y
            // value's text, or null when Y is null.
            if (model3D instanceof ChartDataModelAnnotations) {
                return ((ChartDataModelAnnotations)model3D).getDescriptionAt(index);
            } else {
                return model3D.getYValueAt(index) == null ? null : model3D.getYValueAt(index).toString();
            }
        }
        
        public String getLabelAt(int index) {
            // Without annotations on the wrapped model there are no labels, so this returns null.
            if (model3D instanceof ChartDataModelAnnotations) {
                return ((ChartDataModelAnnotations)model3D).getLabelAt(index);
            } else {
                return null;
            }
        }
    }
}
