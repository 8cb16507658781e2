package lt.selmera.chart.mapper;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.SimpleAxisMapperRange;
import java.text.NumberFormat;

/**
 * An axis mapper for logarithmic scales.
 */
public class LogAxisMapper extends AbstractAxisMapper {

    protected final LogMathRange range;
    private AxisScale scale;

    /**
     * Constructs an axis whith minimum = 1.0 and maximum = 100.
     */
    public LogAxisMapper() {
        this(1, 100);
    }

    /**
     * Constructs an axis mapper with given range.
     * @param min the minimum
     * @param max the maximum
     */
    public LogAxisMapper(double min, double max) {
        range = new LogMathRange(min, max);
    }

    /**
     * Sets the visible range.
     * @param min
     * @param max
     */
    public void setRange(double min, double max) {
        // Dropping the cached scale makes the next access re-adjust the range and rebuild the
        // scale. No change event is fired here.
        range.setRange(min, max);
        scale = null;
    }

    /**
     * reimplements AbstractAxisMapper.getRange()
     */
    public MathRange getRange() {
        ensureScale();
        // Callers get a new LogMathRange built from the adjusted bounds, so changing it does not
        // affect this mapper.
        return new LogMathRange(range.getMinimum(), range.getMaximum(), range.getBase());
    }

    /**
     * implements AxisMapper.getScale()
     */
    public AxisScale getScale() {
        ensureScale();
        return scale;
    }

    /**
     * Maps a logarithmised value from visible range to [0,1] interval.
     * @param value    a logarithmicaly portrayted value.
     * @return a normalized value
     */
    public double map(double value) {
        // fast check for zero
        if (value == 0) return 0;
        // Negative values still reach range.map, which throws IllegalArgumentException.
        ensureScale();
        double extent = viewRange.getMaximum() - viewRange.getMinimum();
        return (range.map(value) - viewRange.getMinimum()) / extent;
    }

    /**
     * implements AxisMapper.mapBack()
     * @param x
     * @return an object representing the given value on the axis
     */
    public Object mapBack(double x) {
        ensureScale();
        double extent = viewRange.getMaximum() - viewRange.getMinimum();
        return new Double(range.mapBack(viewRange.getMinimum() + x * extent));
    }

    /** The shown part (0..1) of the whole range; map and mapBack work within it. */
    private final AxisMapperRange viewRange = new SimpleAxisMapperRange(0, 1);

    public AxisMapperRange getViewRange() {
        return viewRange;
    }

    /** The whole logarithmic range (bounds, base, precision) of the axis. */
    public LogMathRange getTotalRange() {
        ensureScale();
        return range;
    }

    /** Number formats of the labels, kept for the scales made later. */
    private int numberFormatType = -1;
    private NumberFormat numberFormat;

    /** One of the LogAxisScale.NUMBER_FORMAT_ kinds. */
    public void setNumberFormat(int format) {
        numberFormatType = format;
        if (scale != null) ((LogAxisScale) scale).setNumberFormat(format);
    }

    public void setNumberFormat(NumberFormat format) {
        numberFormat = format;
        if (scale != null) ((LogAxisScale) scale).setNumberFormat(format);
    }

    /**
     * reimplements AbstractAxisMapper.map()
     * @param object a logarithmicaly portrayted value
     */
    public double map(Object object) {
        // Any non-Number key throws ClassCastException.
        ensureScale();
        return map(((Number) object).doubleValue());
    }

    /**
     * Expands visible range in order to include new value.
     * @param value
     */
    public void updateRange(double value) {
        // inRange throws for values <= 0, so a non-positive value fails here. The event fires only
        // when the range actually widens.
        if (!range.inRange(value)) {
            range.updateRange(value);
            scale = null;
            fireMappingChanged();
        }
    }

    public int getElementCount() {
        return 0;
    }

    /**
     * The base change is not announced to listeners; it takes effect when the scale is rebuilt.
     */
    public void setBase(double base) {
        range.setBase(base);
        scale = null;
    }

    public String formatKey(Object key) {
        ensureScale();
        return key.toString();
    }

    /**
     * Attempts to expand boundaries to well-looking marks.
     * Forwards the call to LogMathRange.
     * @param logRange
     */
    protected void adjustRange(LogMathRange logRange) {
        if (logRange != null) logRange.adjustRange();
    }

    /**
     * Creates automatically adjusted logarithmic range shared between axis and its scale.
     */
    protected AxisScale createScale() {
        // make logarithmised range
        if (this.range == null) return null;
        // The scale gets its own adjusted copy, so later changes to the mapper's range do not move
        // existing marks.
        LogMathRange range = new LogMathRange(
                this.range.getMinimum(),
                this.range.getMaximum(),
                this.range.getBase());
        range.adjustRange();
        LogAxisScale logScale = new LogAxisScale(range);
        if (numberFormatType >= 0) logScale.setNumberFormat(numberFormatType);
        if (numberFormat != null) logScale.setNumberFormat(numberFormat);
        return logScale;
    }

    /**
     * The range is adjusted before createScale copies its bounds and base; reversing the two would
     * build marks from unadjusted bounds.
     */
    private void ensureScale() {
        if (scale == null) {
            adjustRange(range);
            scale = createScale();
        }
    }
}
