package lt.selmera.chart.mapper;

import java.text.NumberFormat;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AxisScale;

/**
 * Implementation of numeric axis mapper.
 */
public class MathAxisMapper extends AbstractAxisMapper {

    private AxisScale scale;
    protected final NormalizedMathRange range;
    private NumberFormat numberFormat = null;
    private boolean adjusting = true;

    /**
     * Creates a MathAxisMapper whose NormalizedMathRange is initialised with
     * Double.MAX_VALUE as minimum and -Double.MAX_VALUE as maximum.
     */
    public MathAxisMapper() {
        // Starts from the inverted pair MAX_VALUE/-MAX_VALUE, which LogMathRange.adjustRange
        // rejects as invalid.
        this(Double.MAX_VALUE, -Double.MAX_VALUE);
    }

    /**
     * Creates a MathAxisMapper for the given range.
     * @param min
     * @param max
     */
    public MathAxisMapper(double min, double max) {
        range = new NormalizedMathRange(min, max);
    }

    /**
     * Minimum steps on the axis. Forwarded to the underlying range.
     */
    public void setMinimumSteps(int minimumSteps) {
        range.setMinimumSteps(minimumSteps);
    }

    /**
     * Sets a new range and discards the current scale.
     * @param min
     * @param max
     */
    public void setRange(double min, double max) {
        // Unlike the logarithmic mapper, this notifies listeners immediately.
        range.setRange(min, max);
        scale = null;
        fireMappingChanged();
    }

    /**
     * If set to false, the scale autoadjustment will be disabled. The range will not extend.
     * @return current autoadjustment state
     */
    public boolean isAdjusting() {
        return adjusting;
    }

    /**
     * Autoadjustment state, false means no boundary expansion
     */
    public void setIsAdjusting(boolean adjusting) {
        // The cached scale is not cleared, so the new state applies only at the next scale
        // rebuild.
        this.adjusting = adjusting;
    }

    /*
     * @see lt.selmera.chart.AxisMapper#getRange()
     */
    public MathRange getRange() {
        ensureScale();
        // This returns the live range shared with the scale, not a copy.
        return range;
    }

    /*
     * @see lt.selmera.chart.AxisMapper#getScale()
     */
    public AxisScale getScale() {
        ensureScale();
        return scale;
    }

    /**
     * Maps a numeric value to [0,1]
     * @param value the value to be mapped
     * @return a value between 0 and 1
     */
    public double map(double value) {
        ensureScale();
        return range.map(value);
    }

    /**
     * @see lt.selmera.chart.AxisMapper#mapBack
     */
    public Object mapBack(double value) {
        ensureScale();
        return new Double(range.mapBack(value));
    }

    /**
     * Maps a Number instance to [0,1]
     */
    public double map(Object object) {
        ensureScale();
        return map(((Number) object).doubleValue());
    }

    /**
     * @see lt.selmera.chart.AbstractAxisMapper#updateRange(double)
     */
    public void updateRange(double value) {
        if (!range.inRange(value)) {
            range.updateRange(value);
            scale = null;
            fireMappingChanged();
        }
    }

    /**
     * The scale shares this range object, so the range must be adjusted before the scale is
     * created.
     */
    private void ensureScale() {
        if (scale == null) {
            adjustRange(range);
            scale = createScale();
        }
    }

    /**
     * Attempts to adjust range to well-looking steps before creating scale.
     */
    protected void adjustRange(NormalizedMathRange rng) {
        // Steps are always adjusted; the bounds are widened only while adjusting is on.
        rng.adjustSteps();
        if (adjusting) rng.adjustRange();
    }

    /**
     * Uses this mapper's number formatting routine to format given value.
     */
    public String formatKey(Object key) {
        ensureScale();
        // Ensuring the scale first means formatting uses the adjusted range.
        return range.formatPrecise(((Number) key).doubleValue());
    }

    protected AxisScale createScale() {
        MathAxisScale mathScale = new MathAxisScale(range);
        if (numberFormat != null) mathScale.setNumberFormat(numberFormat);
        return mathScale;
    }

    /**
     * Stores the number format and passes it to the current scale, if any.
     */
    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
        // This assumes the cached scale is a MathAxisScale; an override of createScale returning
        // another type would fail the cast.
        if (scale != null)
            ((MathAxisScale) scale).setNumberFormat(numberFormat);
    }

}
