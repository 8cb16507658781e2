package lt.selmera.chart.mapper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import lt.selmera.chart.AxisScale;

/**
 * Implements AxisScale with interval comparision using math range.
 */
public class MathAxisScale implements AxisScale {

    protected final NormalizedMathRange range;
    private AxisScale subScale;
    private NumberFormat customFormat = null;
    /**
     * Formatting of numbers is accomplished by first parsing them in US locale.
     */
    private NumberFormat usFormat = NumberFormat.getInstance(Locale.US);
    private NumberFormat fallbackFormat = null;
    private Locale locale = null;

    /**
     * Create axis scale with a precomputed range.
     * @param range
     */
    public MathAxisScale(NormalizedMathRange range) {
        // The range is shared, not copied, so adjustments made by the mapper move these marks too.
        this.range = range;
    }

    /**
     * @see lt.selmera.chart.AxisScale
     */
    public double mapMark(int index) {
        // For first mark 0 and step 5, index 3 is the value 15, which is then normalized by the
        // range.
        double markPos = index * range.getStep() + range.getFirstMark();
        return range.map(markPos);
    }

    /**
     * @see lt.selmera.chart.AxisScale
     */
    public int findNearestMark(double pos) {
        // For range 0..100, first mark 0 and step 10, pos 0.34 gives 3.4, so the result is 3. It
        // is clamped to valid marks.
        int nearestMark = (int) Math.round((pos * range.getRange() - (range.getFirstMark() - range.getMinimum())) / range.getStep());
        if (nearestMark < 0) nearestMark = 0;
        if (nearestMark >= range.getStepCount()) nearestMark = range.getStepCount() - 1;
        return nearestMark;
    }

    public int getMarkCount() {
        return range.getStepCount();
    }

    /**
     * Treats the value of the double mark returned by the range as plain string,
     * shown with the same precision as the range.
     */
    public String getLabelAt(int index) {
        return formatKey(range.getFirstMark() + range.getStep() * index);
    }

    /**
     * Formats a number using US locale and parsing.
     */
    public String getLabelAt(int index, Locale locale) {
        // The label is built in US notation, parsed with the US format, and reformatted for the
        // target. If parsing fails, the unlocalized label is returned.
        if (this.customFormat == null) {
            NumberFormat format = NumberFormat.getInstance(locale);
            try {
                return format.format(usFormat.parse(getLabelAt(index)).doubleValue());
            } catch (ParseException e) {
                return getLabelAt(index);
            }
        }
        try {
            return customFormat.format(usFormat.parse(getLabelAt(index)).doubleValue());
        } catch (ParseException e) {
            return getLabelAt(index);
        }
    }

    protected String formatKey(double v) {
        return range.format(v);
    }

    /**
     * A new subscale is built on every call.
     */
    public AxisScale getSubScale() {
        if (subScale != null)
            subScale = createSubScale();
        return createSubScale();
    }

    /**
     * Creates axis scale's instance with sub-mark range.
     * @return a new sub-scale
     */
    protected AxisScale createSubScale() {
        return new SubScale(range);
    }

    /**
     * Sets the number format used for labels.
     * @param format
     */
    public void setNumberFormat(NumberFormat format) {
        this.customFormat = format;
    }

    public static class SubScale extends MathAxisScale {
        public SubScale(NormalizedMathRange range) {
            // A copy is used so that changing the step does not alter the parent's marks.
            super(new NormalizedMathRange(range));
            double step = range.getStep();
            // a step near a multiple of 5 but not of 10 gets five sub-steps, otherwise two
            if (Math.round(step / 5) * 5 - step < step / 100
                    && Math.round(step / 10) * 10 - step > step / 100) {
                // For example, step 5 gives sub-steps of 1, while step 10 gives sub-steps of 5.
                step /= 5;
            } else
                step /= 2;
            this.range.setStep(step);
        }

        public String getLabelAt(int index) {
            return null;
        }

        public String getLabelAt(int index, Locale locale) {
            return null;
        }
    }


}
