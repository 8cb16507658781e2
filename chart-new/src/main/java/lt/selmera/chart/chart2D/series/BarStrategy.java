package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.NoDataPainter;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.NumberUtil;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.FormulaParser;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The Class BarStrategy.
 */
public class BarStrategy extends AbstractBarStrategy {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -8729340600217114459L;

    /**
     * The size.
     */
    protected int size;

    /**
     * The projection area.
     */
    protected Rectangle2D projectionArea;

    /**
     * The temp rectangle.
     */
    private Rectangle2D tempRectangle;

    /**
     * The rotate90 deg.
     */
    private static Transformation rotate90Deg;

    /**
     * The temp values array.
     */
    private Double[] tempValuesArray;

    /**
     * The last transformation.
     */
    private Transformation lastTransformation;

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(final AbstractGraphics g, final Projector projector, final PlaneMapper mapper, final HotSpotMap map,
            final boolean isDrawModeNoData, final Style style, final int index, final int size, final Object baseValue, final float zoom,
            final float cursorIntensity, final AbstractBarSeries owner, final IndexedClipList clipList, final ColorMapper cm) {

        super.draw(g, projector, mapper, map, isDrawModeNoData, style, index, size, baseValue, zoom, cursorIntensity, owner, clipList, cm);

        projectionArea = projector.getProjectionAreaReference();

        // Also sets size and zoomMultiplier from the key axis; bar bounds, the visibility test and
        // the transformations all read those fields, so this must run before the loop.
        barWidth = getBarWidth();

        for (int i = 0; i < model.getPointCount(); i++) {
            drawPrimitive(g, i, projector, map, isDrawModeNoData, baseValue, owner);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawPrimitive(final AbstractGraphics g, final int i, final Projector projector, final HotSpotMap map,
            final boolean isNoData, final Object baseValue, final AbstractBarSeries owner) {
        Object key = model.getValueAt(DataColumnType.KEY, i);
        Object value = model.getValueAt(DataColumnType.VALUE, i);

        // A point that lacks either its key or its value gets a no-data marker instead of a bar.
        if ((key == null) || (value == null)) {
            drawNoData(g, i, projector, isNoData, key, value, map);
            return;
        }

        Rectangle2D insets = getBarBoundaries(i, baseValue);
        // Null means the bar is off-screen or the orientation is not handled.
        if (insets == null) {
            return;
        }

        // A bar of zero length along the value axis is neither drawn nor mapped for hot spots.
        if (orientation == Orientation.VERTICAL) {
            if (insets.height == 0) {
                return;
            }
        } else {
            if (insets.width == 0) {
                return;
            }
        }

        Object style = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
        Style styleToUse;
        if (style != null) {
            styleToUse = ((AbstractStyles) style).getStyle();
        } else {
            styleToUse = this.style;
        }

        Color bckup = null;

        // The colour mapper applies only when the point has no style of its own. The shared
        // style's background is swapped for this one draw and then put back.
        if ((colorMapper != null) && (style == null)) {
            bckup = styleToUse.getBackground();
            styleToUse.setBackground(colorMapper.getColor(model.getValueAt(colorMapper.getValueType(), i)));
            shape.draw(i, g, projector, mapper, styleToUse, owner.getPaintMode());
            styleToUse.setBackground(bckup);
        } else {
            shape.draw(i, g, projector, mapper, styleToUse, style != null ? ((AbstractStyles) style).getPaintStyle().getPaintMode() : owner.getPaintMode());
        }

        // Read after drawing, so it holds this point's geometry.
        Primitive primitive = shape.getShape();

        // Test if bounds area intersect chart projector
        if ((projectionArea != null) && primitive.intersects(projectionArea)) {
            // Hot spots and chart objects are mapped only for bars that overlap the projection
            // area.
            if (!(map instanceof NullHotSpotMap)) {
                map.mapEntity(new IndexedChartElementEntity(owner, metaModel, model, i), primitive);
            }

            ChartObjectsMap comap = owner.getChart().container().getChartObjectsMap();
            comap.mapChartObject(owner, SeriesPaintTags.DEFAULT, primitive);

            if (StyleUtils.isFocused(i, styleToUse)) {
                comap.mapChartObject(owner, SeriesPaintTags.FOCUS, primitive);
            }
        }
    }

    /**
     * Gets the _90 deg rotation.
     * 
     * @return the 90 deg rotation
     */
    protected static Transformation get90DegRotation() {
        // Created once and shared by every instance, so it must not be modified.
        if (rotate90Deg == null) {
            rotate90Deg = new Transformation(-Math.PI / 2);
        }
        return rotate90Deg;
    }

    /**
     * Gets the shape bounds.
     * 
     * @return the shape bounds
     */
    protected Rectangle2D getShapeBounds() {
        Primitive shape = this.shape.getShape();
        // A rectangle is used directly; any other primitive goes through its bounding box. Either
        // way the result is copied into one reused rectangle.
        Rectangle2D tmp = ((shape instanceof Rectangle2D) ? (Rectangle2D) shape : shape.getBounds2D());
        if (tempRectangle == null) {
            tempRectangle = new Rectangle2D(tmp);
        } else {
            tempRectangle.setFrame(tmp);
        }
        return tempRectangle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Rectangle2D getBarBoundaries(final int index, final Object baseValue) {
        Rectangle2D result = null;
        double width = getBarWidth(index);
        double xtmp = 0;
        double ytmp = 0;

        boolean invisible = false;
        if (orientation == Orientation.VERTICAL) {
            // Only vertical and horizontal orientations get bounds; for any other orientation the
            // result stays null.
            xtmp = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
            invisible = isBarInvisible(size, xtmp);
        } else {
            if (orientation == Orientation.HORIZONTAL) {
                ytmp = yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
                invisible = isBarInvisible(size, ytmp);
            }
        }

        // When avoidLayoutingInvisible is false, an off-screen bar is still laid out so the key
        // and value ranges include it. It is still reported as null below.
        if (avoidLayoutingInvisible && invisible) {
            return null;
        } else {
            Transformation tx = getBarTransformation(size, width);
            switch (orientation) {
                case VERTICAL:
                    double bbottom = getBarBottom(index, baseValue);
                    double btop = getBarTop(index);
                    // The bar is centred on the key position and runs from bottom to top. The
                    // height is negative when the top maps below the bottom.
                    shape.setBounds(xtmp - (width / 2.0), bbottom, width, btop - bbottom);
                    shape.transform(tx);
                    // The result is the shared tempRectangle and changes on the next bounds call,
                    // so copy it if it must be kept.
                    result = getShapeBounds();
                    // Update key range
                    minMaxValues.get(DataColumnType.KEY).setMinMax(result.x);
                    minMaxValues.get(DataColumnType.KEY).setMinMax(result.x + result.width);
                    // Update value range
                    minMaxValues.get(DataColumnType.VALUE).setMinMax(result.y);
                    minMaxValues.get(DataColumnType.VALUE).setMinMax(result.y + result.height);
                    break;
                case HORIZONTAL:
                    bbottom = getBarBottom(index, baseValue);
                    btop = getBarTop(index);
                    // The horizontal bar is laid out along swapped axes, shifted by the series
                    // transformation, then rotated by -pi/2 into place.
                    shape.setBounds(bbottom, ytmp + (width / 2.0), width, btop - bbottom);
                    shape.transform(tx);
                    shape.transform(get90DegRotation());
                    result = getShapeBounds();
                    // Update key range
                    minMaxValues.get(DataColumnType.KEY).setMinMax(result.x);
                    minMaxValues.get(DataColumnType.KEY).setMinMax(result.x + result.width);
                    // Update value range
                    minMaxValues.get(DataColumnType.VALUE).setMinMax(result.y);
                    minMaxValues.get(DataColumnType.VALUE).setMinMax(result.y + result.height);
                    break;
            }
        }

        if (invisible) {
            result = null;
        }

        return result;
    }

    /**
     * Returns the width of the bar for a specific index.
     * <p>
     * You can override this method in a subclass to customize how bar widths are set. This code is called during layout calculations. This code might be called again to calculate a bar width for the same index, so it should run as fast as possible.
     * <p>
     * <b>Warning:</b> because layout calculations might use your accessor for other indexes <code>getBarWidth(int)</code> might be called with any index, not just currently drawn bar!
     * <p>
     * The base implementation uses the {@link DataColumnType#BAR_WIDTH} column value to set the bar width. A string value is evaluated as a formula over the values of the point.
     * <p>
     * After calling this method during layout phase will use bar width returned this method.
     * 
     * @param index
     *            of the bar. See <code>DataModel</code> for more information.
     * @return bar width in Projection coordinates.
     */
    public double getBarWidth(final int index) {
        if ((index < 0) || (index >= model.getPointCount())) {
            throw new IllegalArgumentException("Bar index must be positive number. Was " + index + " of " + model.getPointCount());
        }

        double result = barWidth;

        // Width rule: a string is a formula over the point's values, and its result is not scaled
        // by zoom. A number is scaled by zoomMultiplier, so 0.05 at zoom 2 gives 0.1. A missing
        // entry keeps the default width.
        Object value = SeriesHelper.getMetaData(metaModel, model, DataColumnType.BAR_WIDTH, index);

        if (value != null) {
            if (value instanceof String) {
                int count = model.getValuesInPoint();

                // The array is reused across calls and reallocated only when the number of values
                // per point changes.
                if ((tempValuesArray == null) || (tempValuesArray.length != count)) {
                    tempValuesArray = new Double[count];
                }

                // Each column is read by its position. A null value, a non-numeric value or a
                // failed read becomes a null entry instead of stopping the formula.
                for (int k = 0; k < count; k++) {
                    try {
                        Object v = model.getValueAt(DataColumnType.getByIndex(k), index);

                        if (v == null) {
                            tempValuesArray[k] = null;
                            continue;
                        }

                        if (v instanceof Double) {
                            tempValuesArray[k] = (Double) v;
                        } else if (v instanceof Number) {
                            tempValuesArray[k] = ((Number) v).doubleValue();
                        } else {
                            tempValuesArray[k] = null;
                        }
                    } catch (Exception ex) {
                        tempValuesArray[k] = null;
                    }
                }

                // If the formula fails to parse or evaluate, the default barWidth is kept.
                try {
                    final FormulaParser formula = new FormulaParser(value.toString());
                    formula.setDataModel(model);
                    result = formula.eval(tempValuesArray);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                result = ((Number) value).doubleValue() * zoomMultiplier;
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getBarPosition(final int index) {
        double width = getBarWidth(index);
        Transformation tx = getTransformation(orientation, width);

        Point2D p = null;
        switch (orientation) {
            case VERTICAL:
                // Transform key value to x axis (0..Nk)
                double xtmp = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
                p = new Point2D(xtmp, 0);
                tx.transformWithoutTranslateInplace(p);
                return p.x;
            default:
                double ytmp = yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
                p = new Point2D(0, ytmp);
                tx.transformWithoutTranslateInplace(p);
                return p.y;
        }
    }

    /**
     * Returns the top the bar for a specific index.
     * <p>
     * It is used internally to calculate the bounds of the bar.
     * <p>
     * Result should be in projection coordinates.
     * 
     * @param index
     *            - value index
     * @return top value
     */
    @Override
    public double getBarTop(final int index) {
        if ((index < 0) || (index >= model.getPointCount())) {
            throw new IllegalArgumentException("Index must be positive or zero.");
        }

        double result;

        switch (orientation) {
            case VERTICAL:
                // The mapped value is moved by the base offset, map(base) - map(0). Example:
                // map(value) 0.8, map(base) 0.6, map(0) 0.5 gives 0.9. This reads the baseValue
                // field, not a parameter.
                result = yMapper.map(model.getValueAt(DataColumnType.VALUE, index)) + yMapper.map(baseValue) - getZeroValue(yMapper);
                break;
            default:
                result = xMapper.map(model.getValueAt(DataColumnType.KEY, index)) + xMapper.map(baseValue) - getZeroValue(xMapper);
                break;
        }

        return result;
    }

    protected double getZeroValue(final AxisMapper aMapper) {
        // Only math and log mappers have a mapped zero; any other mapper uses 0.
        if (aMapper instanceof MathAxisMapper || aMapper instanceof LogAxisMapper) {
            return aMapper.map(0.0);
        } else {
            return 0;
        }
    }

    /**
     * Returns the bottom value of the bar. It is used internally to calculate the bounds of the bar. Result should be in projection coordinates.
     * 
     * @param index
     *            the index of the bar. See <code>DataModel</code> for more information.
     * @param baseValue
     *            the base element
     * @return the bottom value
     */
    @Override
    public double getBarBottom(final int index, final Object baseValue) {
        if ((index < 0) || (index >= model.getPointCount())) {
            throw new IllegalArgumentException("Index must be positive or zero.");
        }

        if (baseValue == null) {
            throw new IllegalArgumentException("Base value can't be null.");
        }

        // Only numeric bases are checked. They must be finite and strictly inside plus or minus
        // Double.MAX_VALUE.
        if ((baseValue instanceof Number) && (Double.isInfinite(((Number) baseValue).doubleValue()) || Double.isNaN(((Number) baseValue).doubleValue()) || (Math.abs(((Number) baseValue).doubleValue()) == Double.MAX_VALUE))) {
            throw new IllegalArgumentException("Base value must be finite number between " + "(-Double.MAX_VALUE..Double.MAX_VALUE).");
        }

        switch (orientation) {
            case VERTICAL:
                // The bottom gets the same base offset as the top. When the field and the
                // parameter match, the base only moves the bar and leaves its length unchanged.
                return getBottomBarTop(index, DataColumnType.VALUE, yMapper, baseValue) + yMapper.map(baseValue) - getZeroValue(yMapper);
            default:
                return getBottomBarTop(index, DataColumnType.KEY, xMapper, baseValue) + xMapper.map(baseValue) - getZeroValue(xMapper);
        }
    }

    /**
     * Draw no data ( -> missing column value) marker for key.
     * 
     * @param g
     *            - graphics
     * @param index
     *            - value index
     * @param projector
     *            - for model <->projection transformation
     * @param isNoData
     *            - no data visible
     * @param key
     *            - key value
     * @param value
     *            - value value
     * @param map
     *            - map to use
     */
    protected void drawNoData(final AbstractGraphics g, final int index, final Projector projector, final boolean isNoData, final Object key, final Object value, final HotSpotMap map) {
        // Called even when no marker is drawn, so an out-of-range index still throws here.
        double width = getBarWidth(index);

        if (isNoData) {
            final NoDataPainter painter = new NoDataPainter(orientation, map);

            Object style = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, index);

            if (style != null) {
                painter.setStyle(((AbstractStyles) style).getStyle());
            }

            Object hint = SeriesHelper.getMetaData(metaModel, model, DataColumnType.HINT, index);
            if (hint != null) {
                painter.setDescription((String) hint);
            }

            Object label = SeriesHelper.getMetaData(metaModel, model, DataColumnType.LABEL, index);
            if (label != null) {
                painter.setText((String) label);
            }

            if (tempRectangle == null) {
                tempRectangle = new Rectangle2D();
            }

            // The marker is a strip one unit long across the whole axis and one bar wide. A point
            // missing both key and value draws nothing.
            if ((key == null) && (value != null)) {
                double ytmp = yMapper.map(value);
                if (isBarInvisible(size, ytmp)) {
                    return;
                }
                tempRectangle.setFrame(0, ytmp - width / 2.0, 1, width);
            } else if ((key != null) && (value == null)) {
                double xtmp = xMapper.map(key);
                if (isBarInvisible(size, xtmp)) {
                    return;
                }
                tempRectangle.setFrame(xtmp - (width / 2), 0, width, 1);
            } else {
                return;
            }

            // The shift uses the default barWidth, not the per-point width computed above.
            tempRectangle.setFrame(getTransformation(orientation, barWidth).transformInplace(tempRectangle));
            painter.draw(g, tempRectangle, projector);
        }
    }

    protected double getBottomBarTop(final int index, final DataColumnType vType, final AxisMapper aMapper, final Object baseValue) {
        // A stacked model with a bottom model starts each bar at the mapped lower value; any other
        // model starts at the mapped zero.
        if ((model instanceof StackedDataModel) && (((StackedDataModel) model).getBottomModel() != null)) {
            return aMapper.map(((StackedDataModel) model).getBottomValueAt(vType, index));
        } else {
            return getZeroValue(aMapper);
        }
    }

    /**
     * Checks if is bar invisible.
     * 
     * @param size
     *            the size
     * @param val
     *            the val
     * @return true, if is bar invisible
     */
    protected boolean isBarInvisible(final int size, final double val) {
        if (Double.isNaN(size) || Double.isInfinite(size) || (size <= 0)) {
            throw new IllegalArgumentException("Size value should be " + " > 0");
        }
        if (Double.isNaN(val) || Double.isInfinite(val)) {
            throw new IllegalArgumentException("val argument should be number");
        }

        // A bar is invisible only when both edges, val plus and minus zoomMultiplier / size, fall
        // on the same side outside 0..1. Example: 10 labels at zoom 1 give a margin of 0.1, so val
        // -0.05 still shows while val 1.2 (edges 1.1 and 1.3) does not.
        return ((val + ((1 * zoomMultiplier) / size) < 0) && (val - ((1 * zoomMultiplier) / size) < 0)) || ((val + ((1 * zoomMultiplier) / size) > 1) && (val - ((1 * zoomMultiplier) / size) > 1));
    }

    /**
     * Returns transformation that maps bar area to bottom -> top. Transformation covers bar width and bar position.
     * 
     * @param size
     *            - bar count
     * @param barWidth
     *            - bar width
     * @return transformation
     */
    protected Transformation getBarTransformation(final int size, final double barWidth) {
        if (size <= 0) {
            throw new IllegalArgumentException("Bar count can't be negative or zero.");
        }

        if (Double.isNaN(barWidth) || Double.isInfinite(barWidth) || (barWidth < 0) || (barWidth == Double.MAX_VALUE)) {
            throw new IllegalArgumentException("Bar width must be positive, " + "finite number. Was " + barWidth);
        }

        final double minWidth = Math.max(NumberUtil.getSmallestZoomStep(), barWidth);
        // Centres the group of series around the key. Example: 3 series of width 0.1 get shifts of
        // -0.1, 0 and +0.1, and the spacing term is zero for the middle series. minWidth keeps
        // zero-width bars at distinct offsets.
        final double xshift = (-seriesCount + 1) * minWidth * 0.5 + (seriesIndex * minWidth) + seriesSpacing * zoomMultiplier / seriesCount / size * (seriesIndex - seriesCount * 0.5 + 0.5);

        // The cached transformation is reused while the shift is unchanged. It is shared with
        // getTransformation and handed out as-is, so callers must not modify it.
        if ((lastTransformation == null) || (lastTransformation.getXShift() != xshift) || (lastTransformation.getYShift() != 0)) {
            lastTransformation = new Transformation(1, 0, 0, 1, xshift, 0);
        }

        return lastTransformation;
    }

    /**
     * Returns transformation that shifts the bar to its position within the series group, along x for vertical and along y for horizontal orientation.
     * 
     * @param orientation
     *            - bar orientation
     * @param barWidth
     *            - bar width
     * @return transformation
     */
    protected Transformation getTransformation(final Orientation orientation, final double barWidth) {
        if (this.size <= 0) {
            throw new IllegalArgumentException("Bar count can't be negative or zero.");
        }

        if (Double.isNaN(barWidth) || Double.isInfinite(barWidth) || (barWidth < 0) || (barWidth == Double.MAX_VALUE)) {
            throw new IllegalArgumentException("Bar width must be positive, " + "finite number. Was " + barWidth);
        }

        // Same shift as getBarTransformation, but it uses barWidth without the minimum step.
        // Horizontal bars are moved along y by the negated shift.
        double xshift = (-seriesCount + 1) * barWidth / 2 + (seriesIndex * barWidth) + (seriesSpacing * zoomMultiplier) / seriesCount / this.size * (seriesIndex - (seriesCount / 2.0)) + (seriesSpacing * zoomMultiplier) / seriesCount / this.size / 2.0;

        if (orientation == Orientation.VERTICAL) {
            // Both checks matter because a horizontal shift cached here leaves a non-zero y shift
            // that must be replaced.
            if ((lastTransformation == null) || (lastTransformation.getXShift() != xshift) || (lastTransformation.getYShift() != 0)) {
                lastTransformation = new Transformation(1, 0, 0, 1, xshift, 0);
            }
        } else {
            if ((lastTransformation == null) || (lastTransformation.getXShift() != 0) || (lastTransformation.getYShift() != -xshift)) {
                lastTransformation = new Transformation(1, 0, 0, 1, 0, -xshift);
            }
        }

        return lastTransformation;
    }

    /**
     * Computes the default bar width, updating the bar count and zoom multiplier from the key axis mapper.
     * 
     * @return default bar width
     */
    @Override
    protected double getBarWidth() {
        switch (orientation) {
            case VERTICAL:
                size = getLabelCount(xMapper);
                zoomMultiplier = getZoomMultiplier(xMapper);
                break;
            default:
                size = getLabelCount(yMapper);
                zoomMultiplier = getZoomMultiplier(yMapper);
        }

        // Spacing eats into the share of one label slot, which the series then split. Example:
        // barSpacing 0.2, seriesSpacing 0.1, 10 labels, view span 1, 2 series gives (0.7 / 10) * 1
        // / 2 = 0.035. Math.max keeps the width at 0 when the spacings add up to more than 1.
        return (Math.max(0, 1 - (barSpacing) - (seriesSpacing)) / size) * zoomMultiplier / seriesCount;
    }

    protected int getLabelCount(final AxisMapper mapper) {
        if (mapper instanceof CountableAxisMapper) {
            return ((CountableAxisMapper) mapper).getLabelCount();
        } else {
            // For non countable axis count labels as the model point count
            return model.getPointCount();
        }
    }

    protected double getZoomMultiplier(final AxisMapper mapper) {
        // One over the visible span of the axis. A view range of 0..0.5 gives 2, so bars widen as
        // the view zooms in; an empty span gives an infinite multiplier.
        return 1.0 / (mapper.getViewRange().getMaximum().doubleValue() - mapper.getViewRange().getMinimum().doubleValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Shape2D getDefaultShape() {
        return Shapes.BAR_SHAPE.getShape();
    }
}
