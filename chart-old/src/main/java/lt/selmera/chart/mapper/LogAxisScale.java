package lt.selmera.chart.mapper;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import lt.selmera.chart.AxisScale;

/**
 * An axis scale for a logarithmic axis.
 */

public class LogAxisScale implements AxisScale {

    // number formatting options
    public static int NUMBER_FORMAT_EXPONENTIAL = 0;
    public static int NUMBER_FORMAT_DECIMAL = 1;

    private LogMathRange range;
    private int numberFormat = 0;
    private AxisScale subScale;
    private NumberFormat customFormat = null;

    /**
     * Formatting of numbers is accomplished by first parsing them in US locale.
     */
    private NumberFormat usFormat = NumberFormat.getInstance(Locale.US);

    /**
     * Constructs a scale without a range.
     */
    public LogAxisScale() {
    }

    /**
     * Constructs an axis scale around a logarithmicaly portrayted range.
     * @param range From which marks are taken.
     */
    public LogAxisScale(LogMathRange range) {
        this.range = range;
    }

    /**
     * Number formatting options of the scale. Decides how to label marks that are whole powers of number base.
     */
    public void setNumberFormat(int format) {
        numberFormat = format;
    }

    public int getNumberFormat() {
        return numberFormat;
    }

    public int getMarkCount() {
        return range.getStepCount();
    }

    public String getLabelAt(int index) {
        // The label is base^(log of first mark + step*index), rounded to a whole exponent. For
        // base 10, first mark 10 and step 1, index 2 gives exponent 3, which is 1000.
        long exponent = Math.round(logBase(range.getFirstMark()) + range.getStep() * index);
        // Exponent notation is used only for base 10. Any other base is labelled with plain
        // formatted numbers.
        if (numberFormat == NUMBER_FORMAT_EXPONENTIAL && range.getBase() == 10) {
            return formatExponent(exponent);
        }
        else {
            return String.valueOf(range.format(Math.pow(range.getBase(), exponent)));
        }
    }

    public String getLabelAt(int index, Locale locale) {
        NumberFormat target;
        if (customFormat == null) {
            target = NumberFormat.getInstance(locale);
            target.setMinimumFractionDigits(1);
            target.setMaximumFractionDigits(309);
        } else {
            target = customFormat;
        }

        // The label is first built in US notation, then parsed with the US format and reformatted
        // for the target locale. If parsing fails, the US string is returned unchanged.
        NumberFormat formatter = this.usFormat; // US locale
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);

        String result;
        long exponent = Math.round(logBase(range.getFirstMark()) + range.getStep() * index);

        if (numberFormat == NUMBER_FORMAT_EXPONENTIAL && range.getBase() == 10 && customFormat == null) {
            // Exponent labels are not reparsed; only the decimal point is swapped for the locale's
            // separator.
            result = formatExponent(exponent).replace('.', dfs.getDecimalSeparator());
            return result;
        }
        if (customFormat == null)
            result = String.valueOf(range.format(Math.pow(range.getBase(), exponent)));
        else {
            result = String.valueOf(Math.pow(range.getBase(), exponent));
        }
        try {
            result = target.format(formatter.parse(result).doubleValue());
        } catch (ParseException e) {
            // let the US format prevail
        }
        return result;
    }

    /**
     * A new subscale is returned on every call, and it is null for non-integer bases.
     */
    public AxisScale getSubScale() {
        if (subScale != null)
            subScale = createSubScale();
        return createSubScale();
    }

    public double mapMark(int index) {
        // For base 10, first mark 1, step 1 and range 1..1000, index 1 is the value 10, which maps
        // to 1/3.
        return range.map(Math.pow(range.getBase(), index * range.getStep() + logBase(range.getFirstMark())));
    }

    /**
     * The result is always clamped to [0, stepCount - 1].
     */
    public int findNearestMark(double pos) {
        int nearestMark = (int) Math.round((pos * (logBase(range.getMaximum()) - logBase(range.getMinimum()) ) -
                                            (logBase(range.getFirstMark()) - logBase(range.getMinimum())) ) / range.getStep());
        if (nearestMark < 0) nearestMark = 0;
        if (nearestMark >= range.getStepCount()) nearestMark = range.getStepCount() - 1;
        return nearestMark;
    }

    /**
     * Sets new number formatter that is used for formatting labels.
     * @param format
     */
    public void setNumberFormat(NumberFormat format) {
        this.customFormat = format;
    }

    /**
     * Creates an empty or null subscale if logarithmic scale does not support subdivisions.
     * @return An empty axis scale or null
     */
    protected AxisScale createSubScale() {
        // sub-marks only for whole-number bases
        if (Math.round(range.getBase()) == range.getBase()) {
            return new SubScale(range, this);
        } else
            return null;
    }

    private double logBase(double d) {
        // Non-positive inputs yield NaN instead of throwing. Without a range, base 10 is used.
        if( d <= 0 ) return Double.NaN;
        return Math.log(d) / Math.log(range == null ? 10 : range.getBase());
    }

    /**
     * Sets number of digits the scale should display after decimal point.
     * @param precisionPlaces number of fractional digits.
     */
    public void setPrecisionPlaces(int precisionPlaces) {
        // This is ignored while the scale has no range.
        if (this.range != null) this.range.setPrecisionPlaces(precisionPlaces);
    }

    /**
     * Subdivisions of a logarithmic number.
     */
    public class SubScale implements AxisScale {

        private LogMathRange range;
        private LogAxisScale parent;

        public SubScale(LogMathRange range, LogAxisScale parent) {
            this.range = range;
            this.parent = parent;
        }

        public int getMarkCount() {
            // Each gap between main marks gets base - 1 sub-marks. For base 10 with 4 main marks,
            // that is 3 * 9 = 27.
            return (range.getStepCount() - 1) * (int) (range.getBase() - 1);
        }

        /**
         * The search starts at the sub-mark of the parent mark at or below pos, then walks forward
         * while the distance keeps shrinking.
         */
        public int findNearestMark(double pos) {
            int mark = parent.findNearestMark(pos);
            if (parent.mapMark(mark) > pos) mark--;
            mark = mark * (int) (range.getBase() - 1);
            double closeness = pos - mapMark(mark);
            while (closeness > 0) {
                double candidate = Math.abs(pos - mapMark(++mark));
                if (candidate > closeness)
                    return --mark;
                closeness = pos - mapMark(mark);
            }
            return mark;
        }

        /**
         * index / (base - 1) picks the power of the base, and index % (base - 1) picks the
         * multiple. For base 10, first mark 1 and index 12, v = 1 and the value is 10 + 10*3 = 40.
         */
        public double mapMark(int index) {
            int v = (int) logOf(LogAxisScale.this, range.getFirstMark()) + index / (int)(range.getBase() - 1);
            return range.map(Math.pow(range.getBase(), v) + Math.pow(range.getBase(), v) * (index % (int)(range.getBase() - 1)));
        }

        public AxisScale getSubScale() {
            return null;
        }

        public String getLabelAt(int index) {
            return null;
        }

        public String getLabelAt(int index, Locale locale) {
            return null;
        }
    }

    static double logOf(LogAxisScale s, double d) {
        return s.logBase(d);
    }

    /**
     * For example, exponent 0 gives "1.0" and exponent 3 gives "1.0E3".
     */
    private static String formatExponent(long exponent) {
        if( exponent == 0 ) return "1.0";
        else return "1.0E" + exponent;
    }

}
