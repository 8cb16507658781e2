package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.Format;
import java.text.NumberFormat;

/**
 * Maps a range of values to a set of intervals between 0 and 1.
 */
public class MathAxisMapper extends AnalogAxisMapper<Range<Double>> {
    private static final long serialVersionUID = 1650583330786329548L;

    /**
     * Initialized with the field, before the constructor body runs, so it already exists when the
     * constructor registers it on mapperRange.
     */
    private final AxisMapperRangeListener rangeListener = new RangeListener();

    protected final NormalizedMathRange totalRange;

    protected final AxisMapperRange mapperRange;

    protected final NormalizedMathRange visibleRange;

    private AnalogAxisScale scale;

    private NumberFormat numberFormat = null;

    private boolean drawSubScale = true;

    /**
     * When set, the visible range is also snapped to whole steps each time it is adjusted.
     */
    private boolean isAdjusting = false;

    private Format[] formats;

    /**
     * Constructs a mapper and initializes it with range (0..1).
     */
    public MathAxisMapper() {
        this(0d, 1d);
    }

    /**
     * Constructs a mapper and initializes it with a given range.
     *
     * @param min minimal range value.
     * @param max maximal range value.
     */
    public MathAxisMapper(double min, double max) {
        this(min, max, new SimpleAxisMapperRange());
    }

    /**
     * Constructs a mapper and initializes it with a given range.
     *
     * @param min          minimal range value.
     * @param max          maximal range value.
     * @param mapperRange  a range which defines the portion of mapping for this mapper between 0 and 1.
     */
    public MathAxisMapper(double min, double max, AxisMapperRange mapperRange) {
        this(new NormalizedMathRange(min, max), mapperRange);
    }

    /**
     * The visible range is the part of the total range picked out by mapperRange's 0..1 positions.
     * For example, total 0..200 with positions 0.25..0.5 gives a visible range of 50..100, and
     * steps are then chosen for it.
     */
    MathAxisMapper(NormalizedMathRange range, AxisMapperRange mapperRange) {
        this.totalRange = range;
        this.mapperRange = mapperRange;
        this.mapperRange.addListener(rangeListener);
        double minVisibleValue = range.mapBack(mapperRange.getMinimum());
        double maxVisibleValue = range.mapBack(mapperRange.getMaximum());
        visibleRange = new NormalizedMathRange(minVisibleValue, maxVisibleValue);
        visibleRange.adjustSteps();
    }

    public void setMinimumSteps(int min) {
        // Negative values are rejected here, and visibleRange.setMinimumSteps also rejects zero.
        // Steps are re-chosen at once for the new minimum.
        if (min < 0) {
            throw new IllegalArgumentException("Minimum step must be positive nunmber");
        }
        visibleRange.setMinimumSteps(min);
        visibleRange.adjustSteps();
    }

    protected AnalogAxisScale createScale() {
        MathAxisScale scale = new MathAxisScale(visibleRange);
        scale.setNumberFormat(numberFormat);
        scale.setDrawSubScale(drawSubScale);
        return scale;
    }

    /**
     * getScale() builds the scale if needed, so the cast relies on createScale returning a
     * MathAxisScale. The flag is also kept so that scales rebuilt later get it.
     */
    public void setDrawSubScale(boolean drawSubScale) {
        ((MathAxisScale) getScale()).setDrawSubScale(drawSubScale);
        this.drawSubScale = drawSubScale;
    }


    /**
     * Sets the number format to format the value in the scale. If the value is <code>null</code> then the default
     * format (based on step) will be used.
     *
     * @param numberFormat the format to use.
     */
    public void setNumberFormat(NumberFormat numberFormat) {
        // Kept on the mapper as well, since the scale is dropped and rebuilt whenever the range
        // changes.
        this.numberFormat = numberFormat;
        if (scale != null) {
            ((MathAxisScale) scale).setNumberFormat(numberFormat);
        }
    }

    /**
     * Sets new total range eg. the range to which calculations of visible range are relative to.
     *
     * @param min the minimum value.
     * @param max the maximum value.
     */
    public void setRange(double min, double max) {
        // The total range is replaced and the view is reset to all of it. The listener is then
        // called directly so that visibleRange is rebuilt from the new total range.
        totalRange.setRange(min, max);
        setVisibleRange(totalRange.getMinimum(), totalRange.getMaximum());
        rangeListener.rangeChanged(mapperRange);
    }

    /**
     * gets total range to which calculations of visible range are relative to.
     *
     * @return total range
     */
    public Range<Double> getRange() {
        // adjust() may rebuild the scale. The returned object is the live total range, not a copy.
        adjust();
        return totalRange;
    }

    /**
     * sets the range visible in the scale. In fact this range is calculated from min/max values and then set
     * up as a view range. The visible range must be inside the total range.
     *
     * @param min the minimum value of visible range
     * @param max the maximum value of the visible range
     * @see lt.selmera.chart.mapper.MathAxisMapper#setRange(double, double)
     */
    public void setVisibleRange(double min, double max) {
        // Positions are clamped to 0..1, so the visible range never extends past the total range.
        // For example, total 0..100 with setVisibleRange(-10, 50) gives positions 0..0.5.
        double pos1 = Math.max(0, totalRange.map(min));
        double pos2 = Math.min(1, totalRange.map(max));
        mapperRange.setRange(pos1, pos2);
    }

    /**
     * gets visible range of this axis
     *
     * @return the range visible in the scale
     */
    public Range<Double> getVisibleRange() {
        return visibleRange;
    }

    /**
     * Gets the visible range of this axis
     *
     * @return visible range as axis mapper range
     */
    public AxisMapperRange getViewRange() {
        return mapperRange;
    }

    /**
     * Gets scale with parameters adjusted to the visible range.
     *
     * @return the AxisScale
     */
    public AxisScale getScale() {
        adjust();
        return scale;
    }

    /**
     * Steps are always re-chosen, but the bounds are snapped to whole steps only while isAdjusting
     * is set.
     */
    protected void adjustRange(NormalizedMathRange range) {
        range.adjustSteps();
        if (isAdjusting) {
            range.adjustRange();
        }
    }

    /**
     * Maps numeric value to a position on this axis. If the value is inside visible range then it is mapped into
     * value between 0 and 1, otherwise less than 0 or larger than 1.
     *
     * @param value value to map
     * @return value between 0 and 1 representing position on the axis
     */
    public double map(double value) {
        adjust();
        return visibleRange.map(value);
    }

    /**
     * Maps a numeric object to a position on the axis. The position is between 0 and 1 for values inside the
     * visible range.
     *
     * @param o an object to be mapped. Must be an instance of Number class
     * @return value between 0 and 1 that represents mapping position on the axis
     */
    public double map(Object o) {
        // A null or non-Number argument fails with an exception from the cast or the doubleValue
        // call.
        return map(((Number) o).doubleValue());
    }

    /**
     * Maps value between 0 and 1 back to numeric object value.
     *
     * @param d position on the axis
     * @return a Number representing label of that position.
     */
    public Object mapBack(double d) {
        adjust();
        return visibleRange.mapBack(d);
    }

    /**
     * Formats key to a string.
     *
     * @param key key of a value on the axis
     * @return a textual representation of a key
     */
    public String formatKey(Object key) {
        adjust();
        return visibleRange.formatPrecise(((Number) key).doubleValue());
    }

    /**
     * gets currently set number format used to format values in the scale
     *
     * @return the number format
     */
    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    /**
     * A null scale marks the mapping as stale. Range changes clear it, and the next read
     * re-adjusts the visible range and builds a new scale.
     */
    private void adjust() {
        if (scale == null) {
            adjustRange(visibleRange);
            scale = createScale();
        }
    }

    /**
     * updates visible and total range according to the given value
     *
     * @param value value from range by which to update range
     */
    public void updateRange(double value) {
        // Only a value outside the visible range widens both ranges, drops the scale and notifies
        // listeners. A value already inside causes no event.
        if (!visibleRange.inRange(value)) {
            visibleRange.updateRange(value);
            totalRange.updateRange(value);
            scale = null;
            fireMappingChanged();
        }
    }

    public boolean isAdjusting() {
        return isAdjusting;
    }

    public void setIsAdjusting(boolean isAdjusting) {
        this.isAdjusting = isAdjusting;
    }

    @Override
    protected Format[] getFormats() {
        // One array is reused, so each call overwrites the result of the previous one. Slot 0 is
        // cleared, then filled in priority order: mapper format, scale format, last locale format,
        // US default.
        if (formats == null) {
            formats = new Format[1];
        }
        formats[0] = null;
        MathAxisScale scale = (MathAxisScale) getScale();
        if (numberFormat != null) {
            formats[0] = numberFormat;
        } else if (scale.getNumberFormat() != null) {
            formats[0] = scale.getNumberFormat();
        } else if (scale.getLastNumberFormat() != null) {
            formats[0] = scale.getLastNumberFormat();
        } else if (scale.getDefaultNumberFormat() != null) {
            formats[0] = scale.getDefaultNumberFormat();
        }
        return formats;
    }

    class RangeListener implements AxisMapperRangeListener, Serializable {
        private static final long serialVersionUID = 582479617713721659L;

        /**
         * Fires a mapping change on every adjusting step, unlike the two events below, which stay
         * silent while the range is still adjusting.
         */
        public void rangeAdjusting(AxisMapperRange range) {
            scale = null;
            fireMappingChanged();
        }

        public void rangeShifted(AxisMapperRange range) {
            // Only the start moves. visibleRange keeps its length and no step snapping is applied.
            double minPos = totalRange.mapBack(range.getMinimum());
            visibleRange.setRangeMinimum(minPos);
            scale = null;
            if (!range.isAdjusting()) {
                fireMappingChanged();
            }
        }

        public void rangeChanged(AxisMapperRange range) {
            // Both ends are recomputed from the total range, and steps are re-chosen.
            double minPos = totalRange.mapBack(range.getMinimum());
            double maxPos = totalRange.mapBack(range.getMaximum());
            visibleRange.setRange(minPos, maxPos);
            adjustRange(visibleRange);
            scale = null;
            if (!range.isAdjusting()) {
                fireMappingChanged();
            }
        }
    }
}
