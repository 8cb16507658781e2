package lt.selmera.chart.mapper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Represents the scale of mathematical type to be used by the AxisMapper.
 */
public class MathAxisScale extends AnalogAxisScale {
    private static final long serialVersionUID = -7965058973306957696L;

    protected final NormalizedMathRange range;

    private AnalogAxisScale subScale;

    private NumberFormat numberFormat = null;

    /**
     * Formatter which is used if formatter from the AxisMapper is not set.
     */
    private NumberFormat defaultNumberFormat = NumberFormat.getInstance(Locale.US);

    /**
     * Formatter which is used only in getLabelAt method. Ensures better performance.
     */
    private NumberFormat lastNumberFormat = null;

    /**
     * Locale for which formatter was created.
     */
    private Locale lastLocale = null;

    private boolean drawSubScale = true;

    public MathAxisScale(NormalizedMathRange range) {
        this.range = range;
    }

    public double mapMark(int idx) {
        // Mark values run from firstMark in whole steps. For example, firstMark 10, step 5 and idx
        // 2 give 20, which is then normalized to 0..1.
        double result = (idx * range.getStep()) + range.getFirstMark();
        return range.map(result);
    }

    protected void setDrawSubScale(boolean drawSubScale) {
        this.drawSubScale = drawSubScale;
    }

    public int findNearestMark(double value) {
        // Inverse of mapMark: the 0..1 position becomes an offset from the first mark counted in
        // steps, rounded and clamped to 0..stepCount-1. For example, range 0..10, first mark 0,
        // step 2 and value 0.5 give 5 / 2 = 2.5, which rounds to mark 3.
        int nearest = (int) Math.round(((value * range.getRange()) - (range.getFirstMark() - range.getMinimum())) / range.getStep());

        if (nearest < 0) {
            nearest = 0;
        }
        if (nearest >= range.getStepCount()) {
            nearest = range.getStepCount() - 1;
        }
        return nearest;
    }

    public int getMarkCount() {
        return range.getStepCount();
    }

    public String getLabelAt(int mark) {
        return formatKey(range.getFirstMark() + range.getStep() * mark);
    }

    public String getLabelAt(int mark, Locale loc) {
        // Without a fixed format, the label is built with the US default, parsed back and
        // reformatted for loc. The locale's format is cached until a different locale is asked
        // for. If parsing fails, the US label is returned.
        if (numberFormat == null) {
            NumberFormat numberFormat;
            if (loc.equals(getLastLocale()) && getLastNumberFormat() != null) {
                numberFormat = getLastNumberFormat();
            } else {
                setLastLocale(loc);
                numberFormat = NumberFormat.getInstance(loc);
                setLastNumberFormat(numberFormat);
            }
            try {
                return numberFormat.format(getDefaultNumberFormat().parse(getLabelAt(mark)).doubleValue());
            } catch (ParseException pe) {
                // return default one
            }
        } else {
            try {
                return numberFormat.format(getDefaultNumberFormat().parse(getLabelAt(mark)).doubleValue());
            } catch (ParseException pe) {
                // return default one
            }

        }
        return getLabelAt(mark);
    }

    protected String formatKey(double key) {
        return range.format(key);
    }

    public AxisScale getSubScale() {
        // Created once and reused; null whenever drawSubScale is off.
        if (subScale == null && drawSubScale) {
            subScale = createSubScale();
            return subScale;
        }
        if (drawSubScale) {
            return subScale;
        }
        return null;
    }

    /**
     * Creates SubScale out of current scale
     */
    protected AnalogAxisScale createSubScale() {
        return new SubScale(range);
    }

    /**
     * Sets the number format to format the value in the scale. If the value is <code>null</code> then the default
     * format (based on step) will be used.
     *
     * @param numberFormat the format to use.
     */
    protected void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    /**
     * gets currently set number format used to format values in the scale
     *
     * @return the number format
     */
    public NumberFormat getNumberFormat() {
        return numberFormat;
    }


    private double[] tempMarkTickArray;

    /**
     * Returns the array of ticks positioned at mark. One mark might have many ticks associated with it. For this reason
     * clients should use this method to obtain desired ticks count for a mark.
     *
     * @param mark used for which ticks are returned
     * @return a ticks for given mark
     */
    public double[] mapMarkTicks(int mark) {
        // The same one-element array is returned on every call, so its content changes on the next
        // call.
        if (tempMarkTickArray == null) {
            tempMarkTickArray = new double[1];
        }
        tempMarkTickArray[0] = mapMark(mark);
        return tempMarkTickArray;
    }

    protected Locale getLastLocale() {
        return lastLocale;
    }

    protected NumberFormat getLastNumberFormat() {
        return lastNumberFormat;
    }

    protected void setLastLocale(Locale lastLocale) {
        this.lastLocale = lastLocale;
    }

    protected void setLastNumberFormat(NumberFormat numberFormatFromLocale) {
        this.lastNumberFormat = numberFormatFromLocale;
    }

    protected NumberFormat getDefaultNumberFormat() {
        return defaultNumberFormat;
    }

    public static class SubScale extends MathAxisScale {
        private static final long serialVersionUID = 529664077334410395L;

        private NormalizedMathRange parentRange;

        public SubScale(NormalizedMathRange parentRange) {
            // The sub-range starts as a copy of the parent's bounds; afterwards only the parent's
            // step is read.
            super(new NormalizedMathRange(parentRange));

            this.parentRange = parentRange;
            adjust(parentRange);
        }

        public void setSubscaleTickCount(int ticks) {
            super.setSubscaleTickCount(ticks);
            adjust(parentRange);
        }

        private void adjust(NormalizedMathRange parentRange) {
            // For example, a parent step of 10 with 5 sub-ticks gives a sub-step of 2. A tick
            // count of zero gives an infinite step, which setStep rejects.
            double step = parentRange.getStep();
            // Each parent step is split into subscaleTickCount sub-steps
            range.setStep(step / subscaleTickCount);
        }

        /**
         * Sub-scale marks carry no labels.
         */
        public String getLabelAt(int mark) {
            return null;
        }

        public String getLabelAt(int mark, Locale loc) {
            return null;
        }
    }

}
