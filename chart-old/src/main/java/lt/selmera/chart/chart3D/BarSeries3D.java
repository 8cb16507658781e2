/*
 * Draws a bar series as pseudo-3D bars on a chart. With a 2D projector, draw2D and draw2DBar work
 * out bar widths, spacing within a group and a series depth offset, then pass each point to
 * drawBar. drawBar clips the bar to the normalized 0..1 plot range, takes its vertical extent from
 * determineBarPosition, picks colors, draws it, records a hot spot and may paint an annotation
 * label. With a 3D projector, draw3D runs a similar loop using an Environment3D. Group placement
 * depends on groupSize and indexInGroup being set first, and stacking links this series to a base
 * series through a model listener.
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
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.chart3D.engine.Abstract3DObject;
import lt.selmera.chart.chart3D.engine.Bar3D;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.legend.IndexedEntityLegendSymbolFactory;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

public class BarSeries3D extends lt.selmera.chart.chart2D.BarSeries implements Abstract3DSeries {
    /**
     * Used directly in draw3D, where bar depth is 1 - relativeDepth; the 2D path instead scales
     * barDepth by (1 - relativeDepth).
     */
    protected float relativeDepth = 0.25f; // relative depth of bars
    protected float relativeSpace = 0.25f; // relative space between bars in single bar series
    protected float relativeSeriesSpace = 0.1f; // relative space between different bars series

    /**
     * Treated as the z component of the vector that is rotated into seriesOffset, which shifts
     * every bar of this series in the 2D path.
     */
    protected float barSeriesDepth = 0f; // back space of the bar series
    protected float barDepth = 0f; // horizontal depth of a bar
    /**
     * Passed to Math.cos and Math.sin by the rotation helpers, so they are read as radians.
     */
    protected float angleX = 0f;
    protected float angleY = 0f;
    protected int alpha = 170; // transparency

    /**
     * Both plane mappers are only handed to Bar3D in the 3D path; the 2D path never reads them.
     */
    protected PlaneMapper leftMapper;
    protected PlaneMapper rightMapper;
    protected float reflection = 0.3f;
    /**
     * Read by drawBar only when the chart layout is not 0, to move this series' bar sideways
     * within its group.
     */
    protected int indexInGroup;
    protected int groupSize;

    // rotate about the Y axis
    public static Point3D rotateAboutYAxis(double x, double y, double z,
                                           double angle) {
        double new_x;
        double new_y;
        double new_z;

        new_x = x * Math.cos(angle) + 0 * y + z * Math.sin(angle);
        new_y = y;
        new_z = x * -Math.sin(angle) + y * 0 + z * Math.cos(angle);

        return new Point3D(new_x, new_y, new_z);
    }

    // rotate about the X axis
    public static Point3D rotateAboutXAxis(double x, double y, double z,
                                           double angle) {
        double new_x;
        double new_y;
        double new_z;

        new_x = x;
        new_y = x * 0 + y * Math.cos(angle) + z * -Math.sin(angle);
        new_z = x * 0 + y * Math.sin(angle) + z * Math.cos(angle);

        return new Point3D(new_x, new_y, new_z);
    }

    /**
     * Registered on the stack base series' model by setStackBaseSeries, so changes to the base are
     * handled as if this series' own data changed.
     */
    private ChartDataModelListener dataModelListener2 = new ChartDataModelListener() {
        public void modelChanged(ChartDataModelChangeEvent event) {
            handleStackOnDataModelChangeEvent(event);
        }
    };

    /**
     * Each constructor builds the legend symbol right after the superclass has set up style and
     * model, because initLegendSymbol reads the fill color from the style.
     */
    public BarSeries3D(ChartDataModel2D data, Axis2D xAxis, Axis2D yAxis) {
        super(data, xAxis, yAxis);
        initLegendSymbol();
    }

    public BarSeries3D(ChartDataModel2D data, PlaneMapper planeMapper,
                       AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
        super(data, planeMapper, xAxisMapper, yAxisMapper);
        initLegendSymbol();
    }

    public BarSeries3D(ChartDataModel2D data, AxisMapper xAxisMapper,
                       AxisMapper yAxisMapper) {
        // No plane mapper is passed here, yet drawBar uses planeMapper when painting labels.
        super(data, null, xAxisMapper, yAxisMapper);
        initLegendSymbol();
    }

    public void setRelativeBarDepth(float relativeDepth) {
        this.relativeDepth = relativeDepth;
    }

    public float getRelativeBarDepth() {
        return relativeDepth;
    }

    //defines the space between bars inside the bar group
    public void setRelativeSpacing(float relativeSpace) {
        this.relativeSpace = relativeSpace;
    }

    public float getRelativeSpacing() {
        return relativeSpace;
    }

    //defines the space between bar groups
    public void setRelativeSeriesSpacing(float relativeBarSeriesSpacing) {
        this.relativeSeriesSpace = relativeBarSeriesSpacing;
    }

    public float getRelativeSeriesSpacing() {
        return relativeSeriesSpace;
    }

    //defines the bar series depth.
    public void setBarSeriesDepth(float relativeSeriesDepth) {
        this.barSeriesDepth = relativeSeriesDepth;
    }

    //define single bar depth.
    public void setSingleBarDepth(float barDepth) {
        this.barDepth = barDepth;
    }

    public void setRotationAngle(float angleX) {
        this.angleX = angleX;
    }

    public void setElevationAngle(float angleY) {
        this.angleY = angleY;
    }

    /**
     * sets the transparency value of the filling colors for this bar series
     *
     * @param val - value in 0-255 (0 - complete transparency, 255 - no transparency)
     */
    public void setTransparencyValue(int val) {
        alpha = val;
    }

    public void setLeftPlaneMapper(PlaneMapper leftPlaneMapper) {
        leftMapper = leftPlaneMapper;
    }

    public void setRightPlaneMapper(PlaneMapper rightPlaneMapper) {
        rightMapper = rightPlaneMapper;
    }

    /**
     * Together with setIndexInGroup, this must be called before draw2DBar, which divides by the
     * size. The 2D group layout is derived from these two values.
     */
    protected void setGroupSize(int size) {
        groupSize = size;
    }

    protected void setIndexInGroup(int index) {
        indexInGroup = index;
    }

    /**
     * The hot spots of this series are cleared before every paint, so areas from an earlier frame
     * are not left behind once bars move or disappear.
     */
    public void draw(Graphics g) {
        chart().container().getHotSpotMap().clearEntity(this);

        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        if (chart().isDraftMode()) {
            Graphics2DFallback.strategy.setAntialiasing(g, false);
        }


        // Only one path runs: a 2D projector draws and returns, and any projector that is neither
        // 2D nor 3D draws nothing.
        if (chart().projector() instanceof Projector2D) {
            draw2D((Projector2D) chart().projector(), g);
            return;
        }

        if (chart().projector() instanceof Projector3D) {
            draw3D((Projector3D) chart().projector(), g);
        }
    }

    /**
     * Passes width in the localBarsOffset slot and localBarsOffset (0) in the rSeriesSpacing slot
     * of drawBar. Each bar is therefore the full spaced width, and group spacing adds nothing.
     */
    protected void draw2D(Projector2D projector, Graphics g) {
        //TODO apply reflections


        HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
        StackedBarPosition stackedBarPosition = new StackedBarPosition();
        int orientation = style.getFlag("orientation");
        Abstract3DObject bar = get3DObject(projector, orientation);
        // The bar slot is reduced by relativeSpace. Example: slot 0.1 with relativeSpace 0.25
        // gives width 0.075.
        double width = getBarWidth() * (1 - relativeSpace);
        double localBarsOffset = 0d;
        Point3D seriesOffset;



        bar.depth = barDepth * (1 - relativeDepth);
        bar.alpha = alpha;
        bar.angleY = angleY;
        bar.angleX = angleX;



        // 3D offset of the series from barSeriesDepth
        if (orientation == 0) {
            Point3D yOffset = rotateAboutYAxis(0, 0, barSeriesDepth, angleY);
            seriesOffset = rotateAboutXAxis(yOffset.x, yOffset.y, yOffset.z, angleX);
        } else {
            Point3D xOffset = rotateAboutXAxis(0, 0, -barSeriesDepth, angleY);
            seriesOffset = rotateAboutYAxis(xOffset.x, xOffset.y, xOffset.z, angleX);
        }


        for (int i = 0; i < model.getValueCount(); i++) {
            drawBar(i, projector, g, hotSpotMap, stackedBarPosition, bar, width, width, localBarsOffset, seriesOffset);
        }



    }

    /**
     * Does the same hot-spot clearing and hint setup as draw, but draws nothing. This suits
     * callers that then draw bars one at a time with draw2DBar.
     */
    public void prepareDraw(Graphics g) {
        chart().container().getHotSpotMap().clearEntity(this);

        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        if (chart().isDraftMode()) {
            Graphics2DFallback.strategy.setAntialiasing(g, false);
        }

    }

    /**
     * Draws a single bar, with its place inside a group of groupSize series spread over the spaced
     * width.
     */
    protected void draw2DBar(int index, Projector2D projector, Graphics g) {
        //TODO apply reflections


        HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
        StackedBarPosition stackedBarPosition = new StackedBarPosition();

        int orientation = style.getFlag("orientation");
        Abstract3DObject bar = get3DObject(projector, orientation);

        double width = getBarWidth() * (1 - relativeSpace);
        double rSeriesSpacing = 0d;
        double localBarsOffset = 0d;
        Point3D seriesOffset;

        // Spreads the relativeSeriesSpace share of the width over the gaps between bars. Example:
        // width 0.075, groupSize 3, relativeSeriesSpace 0.1 gives 0.0075 / 2 = 0.00375 per gap.
        // With a single series there are no gaps, so the spacing stays 0.
        if (groupSize > 1) {
            rSeriesSpacing = (width * relativeSeriesSpace) / (groupSize - 1);
        }

        // Each bar gets an equal share of the rest of the width. Example: 0.075 * 0.9 / 3 =
        // 0.0225, and three bars plus two gaps fill exactly 0.075.
        localBarsOffset = (width * (1 - relativeSeriesSpace)) / groupSize;

        bar.depth = barDepth * (1 - relativeDepth);
        bar.alpha = alpha;
        bar.angleY = angleY;
        bar.angleX = angleX;

        // 3D offset of the series from barSeriesDepth
        if (orientation == 0) {
            Point3D yOffset = rotateAboutYAxis(0, 0, barSeriesDepth, angleY);
            seriesOffset = rotateAboutXAxis(yOffset.x, yOffset.y, yOffset.z, angleX);
        } else {
            Point3D xOffset = rotateAboutXAxis(0, 0, -barSeriesDepth, angleY);
            seriesOffset = rotateAboutYAxis(xOffset.x, xOffset.y, xOffset.z, angleX);
        }

        drawBar(index, projector, g, hotSpotMap, stackedBarPosition, bar, width, localBarsOffset, rSeriesSpacing, seriesOffset);

    }

    /**
     * Points with a null x are skipped. Points with a null y are skipped too, unless null values
     * are shown and a nullSeriesColor is set; in that case they are drawn in that color.
     */
    protected void drawBar(int index, Projector2D projector, Graphics g, HotSpotMap hotSpotMap, StackedBarPosition stackedBarPosition, Abstract3DObject bar, double width, double localBarsOffset, double rSeriesSpacing, Point3D seriesOffset) {
        if (model.getXValueAt(index) == null || (model.getYValueAt(index) == null && (!getShowNullValues() || style.getColor("nullSeriesColor") == null)))
            return;

        double x = xMapper.map(model.getXValueAt(index)); // center of bar
        // The point index as a string serves as the style key suffix for selection, colors,
        // foreground and font of this bar.
        String extension = new StringBuffer("").append(index).toString();

        bar.width = localBarsOffset;

        // Layout 0 puts every series' bar at the same x. Otherwise the bar is moved right by
        // indexInGroup times bar-plus-gap. Example: x - 0.0375 + 0.02625 * 2 = x + 0.015, so with
        // width 0.0225 the last bar ends at x + 0.0375, the edge of the group.
        if (((PseudoChart3D) (chart())).getLayout() == 0) {
            bar.x = x - width / 2;
        } else {
            bar.x = x - width / 2 + (localBarsOffset + rSeriesSpacing) * indexInGroup;
        }

        // Coordinates are normalized to 0..1. A bar wholly outside is dropped, and a partly
        // visible one is trimmed. Example: x = -0.02 with width 0.05 becomes x = 0 with width
        // 0.03.
        if (bar.x + bar.width < 0 || bar.x > 1) {
            return;
        }

        if (bar.x < 0) {
            bar.width -= Math.abs(bar.x);
            bar.x = 0;
        }
        if (bar.x + bar.width > 1) {
            bar.width = 1 - bar.x;
        }

        determineBarPosition(index, stackedBarPosition);

        // The lower of top and base becomes y, so height stays positive for bars below their base,
        // such as negative values.
        if (stackedBarPosition.getBarTop() > stackedBarPosition.getBarBase()) {
            bar.y = stackedBarPosition.getBarBase();
            bar.height = stackedBarPosition.getBarTop() - bar.y;
        } else {
            bar.y = stackedBarPosition.getBarTop();
            bar.height = stackedBarPosition.getBarBase() - bar.y;
        }

        if (bar.y + bar.height < 0 || bar.y > 1) {
            return;
        }
        if (bar.y < 0) {
            bar.height -= Math.abs(bar.y);
            bar.y = 0;
        }
        if (bar.y + bar.height > 1) {
            bar.height = 1 - bar.y;
        }

        // The series offset is added only after clipping, so a shifted bar can reach slightly past
        // 0..1.
        bar.x += seriesOffset.x;
        bar.y += seriesOffset.y;

        // A selected bar takes the focus colors and stroke, falling back to dark gray. A
        // null-valued bar takes nullSeriesColor. Any other bar takes its own outline and fill
        // colors.
        if (style.getFlag(extension, "selection") == 1) {
            bar.outLineColor = (style.getForeground("focus") == null ? Color.darkGray : style.getForeground("focus"));
            bar.fillColor = (style.getBackground("focus") == null ? Color.darkGray : style.getBackground("focus"));
            Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
        } else if (model.getYValueAt(index) == null) {
            bar.outLineColor = style.getColor("nullSeriesColor");
            bar.fillColor = style.getColor("nullSeriesColor");
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        } else {
            bar.outLineColor = style.getColor(extension, "outline");
            bar.fillColor = style.getColor(extension, "fill");
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        }
        bar.draw(g);
        // Draft mode skips hot-spot mapping, so bars drawn in draft mode can't be hit-tested.
        if (!chart().isDraftMode()) {
            hotSpotMap.mapEntity(
                    getSegmentEntity(index),
                    bar.getActivePolygon()
            );
        }

        if (!(model instanceof ChartDataModelAnnotations))
            return;

        // The label clip area is the projection area grown by the series offset and by the rotated
        // bar depth. This lets labels sit on the visible side and top faces of the bar and not
        // only on its front.
        Rectangle barRect = projector.getProjectionArea();
        Rectangle barShadowRect = new Rectangle(barRect);

        // Offsets are measured in pixels as the difference between the projection of the plane
        // origin and the projection of each offset point.
        Point zeroPoint = projector.project(planeMapper.map(0, 0));

        Point depthPoint = projector.project(planeMapper.map(seriesOffset.x, seriesOffset.y));
        barShadowRect.x += depthPoint.x - zeroPoint.x;
        barShadowRect.y -= zeroPoint.y - depthPoint.y;

        // compute and rotate bar depth
        Point3D depth_3d = rotateAboutYAxis(0, 0, bar.depth, angleY);
        depth_3d = rotateAboutXAxis(depth_3d.x, depth_3d.y, depth_3d.z, angleX);

        int orientation = style.getFlag("orientation");
        Point depthPoint2;
        // For orientations other than 0, the rotated depth's x and y are swapped before mapping,
        // so the depth runs along the other screen axis.
        if (orientation == 0) {
            depthPoint2 = projector.project(planeMapper.map(depth_3d.x, depth_3d.y));
        } else {
            depthPoint2 = projector.project(planeMapper.map(depth_3d.y, depth_3d.x));
        }

        barShadowRect.x += depthPoint2.x - zeroPoint.x;
        barShadowRect.y -= zeroPoint.y - depthPoint2.y;

        barRect = barRect.union(barShadowRect);

        TextPainter label = new TextPainter(null, 1, 1);
        String translatedText = ((ChartDataModelAnnotations) (model)).getLabelAt(index);
        // A point with no annotation text gets no label, but its bar has already been drawn.
        if (translatedText == null) {
            return;
        }
        label.setText(translatedText);
        g.setColor(style.getForeground(extension));
        g.setFont(style.getFont(extension));

        Dimension dim = label.getMinimumSize(g);
        // The label position comes from a per-point flag under the key "label.<index>". The bar
        // then works out the box for that position from the label's minimum size.
        int loc = style.getFlag(new StringBuffer("label.").append(index).toString(), "position");
        Rectangle box = bar.getLabelBounds(dim, loc);
        if (box.isEmpty())
            return;

// correct x and y according to opposite edge translations
        if (loc == 0) {
            if (orientation == 0) {
                int offset2 = barRect.y - box.y;
                if (offset2 > 0)
                    box.y += offset2;
            } else {
                int offset = (box.x + box.width) - (barRect.x + barRect.width);
                if (offset > 0)
                    box.x -= offset;
            }
        }
// check if label box is more then Bar's projection

        label.paint(
                g,
                barRect.intersection(box)
        );

    }

    /**
     * Draws all points through a 3D environment lit from the vector (-2, 0, 1). Unlike the 2D
     * path, it ignores group layout and series offset and paints no labels.
     */
    protected void draw3D(Projector3D projector, Graphics g) {
        HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
        StackedBarPosition stackedBarPosition = new StackedBarPosition();

        Environment3D env = new Environment3D(projector);
        env.setLightVector(new Vector3D(-2, 0, 1));

        // Composite and stroke are set once for the whole series. Later, each bar's branch sets
        // the stroke again, because a selected bar switches to the focus stroke.
        Graphics2DFallback.strategy.setComposite(g, style.getComposite());
        Graphics2DFallback.strategy.setStroke(g, style.getStroke());

        // One Bar3D is reused for every point, and each field is reset on every pass, so nothing
        // from one bar carries over to the next.
        Abstract3DObject bar = get3DObject(env);
        bar.depth = 1f - relativeDepth;

        double barWidth = getBarWidth();
        barWidth = barWidth - barWidth * relativeSpace;

        bar.alpha = alpha;

        for (int i = 0; i < model.getValueCount(); i++) {
            if (model.getXValueAt(i) != null &&
                    (
                            model.getYValueAt(i) != null
                                    || (
                                    getShowNullValues()
                                            && style.getColor("nullSeriesColor") != null
                            )
                    )
                    ) {

                double x = xMapper.map(model.getXValueAt(i)); // center of bar
                String extension = new StringBuffer("").append(i).toString();

                bar.width = barWidth;
                bar.x = x - barWidth / 2;

                if (bar.x + bar.width < 0 || bar.x > 1) {
                    continue;
                }

                if (bar.x < 0) {
                    bar.width -= Math.abs(bar.x);
                    bar.x = 0;
                }
                if (bar.x + bar.width > 1) {
                    bar.width = 1 - bar.x;
                }

                determineBarPosition(i, stackedBarPosition);

                if (stackedBarPosition.getBarTop() > stackedBarPosition.getBarBase()) {
                    bar.y = stackedBarPosition.getBarBase();
                    bar.height = stackedBarPosition.getBarTop() - bar.y;
                } else {
                    bar.y = stackedBarPosition.getBarTop();
                    bar.height = stackedBarPosition.getBarBase() - bar.y;
                }

                if (bar.y + bar.height < 0 || bar.y > 1) {
                    continue;
                }

                if (bar.y < 0) {
                    bar.height -= Math.abs(bar.y);
                    bar.y = 0;
                }
                if (bar.y + bar.height > 1) {
                    bar.height = 1 - bar.y;
                }


                if (style.getFlag(extension, "selection") == 1) {
                    bar.outLineColor = (style.getForeground("focus") == null ? Color.darkGray : style.getForeground("focus"));
                    bar.fillColor = (style.getBackground("focus") == null ? Color.darkGray : style.getBackground("focus"));
                    Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
                } else if (model.getYValueAt(i) == null) {
                    bar.outLineColor = style.getColor("nullSeriesColor");
                    bar.fillColor = style.getColor("nullSeriesColor");
                    Graphics2DFallback.strategy.setStroke(g, style.getStroke());
                } else {
                    bar.outLineColor = style.getColor(extension, "outline");
                    bar.fillColor = style.getColor(extension, "fill");
                    Graphics2DFallback.strategy.setStroke(g, style.getStroke());
                }

                bar.draw(g);
                if (!chart().isDraftMode()) {
                    hotSpotMap.mapEntity(
                            getSegmentEntity(i),
                            bar.getActivePolygon()
                    );
                }
            }
        }
    }

    /**
     * A null argument unlinks the current base. It drops the listener, clears the base's topSeries
     * back-link and forgets the base. A BarSeries3D argument unlinks the old base the same way and
     * then links the new one both ways. Any other BarSeries leaves the current link unchanged.
     */
    public void setStackBaseSeries(BarSeries stack) {
        if (stack == null) {
            // The listener is only removed or added while this series belongs to a chart.
            if (chart() != null && stackOnSeries != null)
                stackOnSeries.getDataModel().removeListener(dataModelListener2);
            if (stackOnSeries != null)
                ((BarSeries3D) (stackOnSeries)).topSeries = null;
            stackOnSeries = null;
        } else {
            if (stack instanceof BarSeries3D) {
                if (chart() != null && stackOnSeries != null)
                    stackOnSeries.getDataModel().removeListener(dataModelListener2);
                if (stackOnSeries != null)
                    ((BarSeries3D) (stackOnSeries)).topSeries = null;
                stackOnSeries = (BarSeries3D) stack;
                if (stackOnSeries != null)
                    ((BarSeries3D) (stackOnSeries)).topSeries = this;
                if (chart() != null && stackOnSeries != null)
                    stackOnSeries.getDataModel().addListener(dataModelListener2);
            }
        }
    }

    /**
     * Forwards base-series changes to the normal model-change handling, which may depend on the
     * base's values when stacked.
     */
    protected void handleStackOnDataModelChangeEvent(ChartDataModelChangeEvent event) {
        handleDataModelChangeEvent(event);
    }

    public int getTransparencyValue() {
        return alpha;
    }

    /**
     * Each call returns a new entity keyed by this series, its model and the point index. drawBar
     * maps it to the bar's active polygon.
     */
    public ChartEntity getSegmentEntity(int pointIndex) {
        return new IndexedChartElementEntity(this, model, pointIndex);
    }

    /**
     * Without a fill color in the style, no series symbol or per-segment factory is set up.
     */
    protected void initLegendSymbol() {
        if (style.getColor("fill") == null) {
            return;
        }
        symbol = new BarSeriesLegendSymbol(this);
        symbol.setReferencedEntity(this);
        // Per-segment symbols use the segment index as their style key and point at that bar's
        // entity, so each legend entry stands for a single bar.
        this.setLegendSymbolFactory(new IndexedEntityLegendSymbolFactory() {
            public LegendSymbol createLegendSymbol(int segmentIndex) {
                BarSeriesLegendSymbol s = new BarSeriesLegendSymbol(new StringBuffer("").append(segmentIndex).toString(), BarSeries3D.this);
                s.setReferencedEntity(BarSeries3D.this.getBarEntity(segmentIndex));
                return s;
            }
        });
    }



    /**
     * Returns a new bar for the 2D path that projects with the given projector and orientation.
     * Override to draw another shape.
     */
    public Abstract3DObject get3DObject(Projector2D projector2D, int orientation) {
        return new Bar3D(projector2D, orientation);
    }

    /**
     * Returns a new bar for the 3D path that uses the environment and the left and right plane
     * mappers.
     */
    public Abstract3DObject get3DObject(Environment3D environment) {
        return new Bar3D(environment, leftMapper, rightMapper);
    }

    protected static class BarSeriesManager {
        protected ObjectArray barSeries;
    }

}
