package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.NumberUtil;

/**
 * Range that uses any value range and maps it to (0..1) range. It is used in mappers to map values for screen
 * positions. At the same time it generates labels for min/max and visible tick series to be used in axis scale.    
 */
@SuppressWarnings({"SameParameterValue"})
public class NormalizedMathRange implements Range<Double>, Serializable {
    private static final long serialVersionUID = -7313776099036728025L;

    // Natural log of 10; dividing a natural log by it gives the base-10 logarithm.
    protected static final double log10 = StrictMath.log(10.0);

    // The requested bounds keep the values as given, while min and max may be rounded or snapped
    // to steps from them.
    protected double requestedMin = 0d, requestedMax = 100d;

    protected double min;

    protected double max;

    protected double firstMark;

    protected double step = 1;

    protected int minSteps = 3;

    protected int steps;

    protected int precisionPlaces;

    protected double precision = 1d;

    private DecimalFormat tempFormatter;

    protected int neededPrecision = 0;

    public NormalizedMathRange(double min, double max) {
        setRange(min, max);
    }

    public NormalizedMathRange(Range<Double> range) {
        setRange(range);
    }

    /**
     * Sets new range for visible marks. The intended range may be larger than step for marks. When adjusted, the range
     * is larger or equal to the intended.
     *
     * @param range the intended range.
     */
    public void setRange(Range<Double> range) {
        this.setRange(range.getMinimum(), range.getMaximum());
    }

    /**
     * Sets new range for visible marks. The intended range may be larger than step for marks. When adjusted, the range
     * is larger or equal to the intended.
     *
     * @param min the intended minimum for range.
     * @param max the intended maximum for range.
     */
    public void setRange(double min, double max) {
        // Bounds must be finite, min must be below max beyond DoubleComparator's tolerance, and
        // neither may equal plus or minus Double.MAX_VALUE. Step and step count are kept until
        // setStep or adjustSteps runs.
        if (Double.isNaN(min) || Double.isInfinite(min) || Double.isNaN(max) || Double.isInfinite(max))
            throw new IllegalArgumentException("Range values can't be infinite or NaN.");
        if (DoubleComparator.equals(min, max) || max - min <= 0.0)
            throw new IllegalArgumentException("Range min value must be lower than max value.");
        if (max == Double.MAX_VALUE || min == -Double.MAX_VALUE)
        	throw new IllegalStateException("Invalid range minimum or maximum. Range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
        
        this.min = min;
        this.requestedMin = min;
        this.max = max;
        this.requestedMax = max;
        this.firstMark = min;
    }

    /**
     * Sets new range minimum for visible marks. And does not affect range size.
     *
     * @param min the intended minimum for range.
     */
    public void setRangeMinimum(double min) {
        if (Double.isNaN(min) || Double.isInfinite(min)) {
            throw new IllegalArgumentException("Range values can't be infinite or NaN.");
        }

        // The range is moved, not resized: current and requested bounds both keep their lengths.
        double length = max - this.min;
        this.min = min;
        this.max = this.min + length;

        length = requestedMax - requestedMin;
        requestedMin = min;
        requestedMax = requestedMin + length;

        if (DoubleComparator.equals(this.min, this.max) || this.max - this.min <= 0.0)
            throw new IllegalArgumentException("Range min value must be lower than max value.");
        if (min == Double.MAX_VALUE || min == -Double.MAX_VALUE)
        	throw new IllegalStateException("Invalid range minimum or maximum. Range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
        
        // Smallest multiple of step not below min. For example, min 3.2 with step 0.5 gives 3.5.
        this.firstMark = Math.ceil(this.min / step) * step;
        determineStepCount();
    }

    /**
     * Updates range so that the specified value is inside of it. If range already includes given value, then leave it
     * as is.
     *
     * @param value value for which range should be updated
     */
    public void updateRange(double value) {
        // Built from the requested bounds, so earlier rounding or snapping does not build up. For
        // example, requested 0..100 with value 150 gives 0..150.
        setRange(Math.min(requestedMin, value), Math.max(requestedMax, value));
    }

    /**
     * Returns this range's lower bound.
     *
     * @return the minimum value covered by this range.
     */
    public final Double getMinimum() {
        return min;
    }

    /**
     * Returns this range's upper bound.
     *
     * @return the maximum value covered by this range.
     */
    public final Double getMaximum() {
        return max;
    }

    /**
     * Get the value range
     *
     * @return the value range.
     */
    public final double getRange() {
        return max - min;
    }

    /**
     * Get value of first mark in the range.
     *
     * @return value of the first mark which is the same or bigger than minimum.
     */
    public final double getFirstMark() {
        return firstMark;
    }


    /**
     * Get value of mark in the range.
     *
     * @return value of the mark.
     */
    public final double getStep() {
        return step;
    }

    /**
     * Get smallest number of different marks for axis. This number of marks is guaranteed to appear in range (minimum to
     * maximum)
     *
     * @return the number of marks.
     */
    public final int getStepCount() {
        return steps;
    }

    /**
     * Checks whether given value belongs to the range.
     *
     * @return true if min <= value <= max
     */
    public final boolean inRange(double value) {
        return value >= min && value <= max;
    }

    /**
     * Sets step for marks. The step must be bigger than zero. This methods must be called before adjusting steps as it
     * is used for rounding min and max values.
     *
     * @param step for marks.
     */
    public void setStep(double step) {
        if (Double.isNaN(step) || Double.isInfinite(step))
            throw new IllegalArgumentException("The step value can't be NaN or Infinite.");
        if (step <= 0)
            throw new IllegalArgumentException("The step value must be greater than 0.0");

        this.step = step;
        // Decimal places follow the step's magnitude: step 0.05 gives 2, step 1 gives 0, and step
        // 20 gives -2.
        double pwr = StrictMath.log(step) / log10;
        setPrecisionPlaces(-(int) (pwr > 0 ? Math.ceil(pwr) : Math.floor(pwr)));

        // Shifting min down by a hundredth of precision keeps floating-point noise from skipping a
        // mark. For example, a min a hair above 0.3 with step 0.1 still gets first mark 0.3 rather
        // than 0.4.
        firstMark = Math.ceil((min - precision / 100) / step) * step;
        determineStepCount();
    }

    /**
     * Set step precision. All methods that re-calculate step should call this method eg. when step changes
     *
     * @param precisionPlaces the decimal places that precision should have
     */
    public void setPrecisionPlaces(int precisionPlaces) {
        this.precisionPlaces = precisionPlaces;

        // precision is 10^-precisionPlaces, so 2 places give 0.01. min and max are re-derived from
        // the requested bounds, rounded to a hundredth of precision, which drops any earlier
        // snapping by adjustRange.
        precision = 1d;

        for (int i = 0; i < this.precisionPlaces; i++) {
            precision /= 10;
        }
        for (int i = 0; i < -this.precisionPlaces; i++) {
            precision *= 10;
        }

        double bias = precision / 100;

        min = Math.round(requestedMin / bias) * bias;
        max = Math.round(requestedMax / bias) * bias;
    }

    /**
     * The minimal step count. It can be set to any positive number bigger than zero. It is tested against real step
     * count and used when axis range is being adjusted. The real step count is always bigger than minimum steps.
     *
     * @param minSteps minimum number of steps.
     */

    public void setMinimumSteps(int minSteps) {
        if (Double.isNaN(minSteps) || Double.isInfinite(minSteps))
            throw new IllegalArgumentException("The step value can't be NaN or Infinite.");
        if (minSteps <= 0)
            throw new IllegalArgumentException("The step value must be greater than 0.0");

        this.minSteps = minSteps;
    }

    /**
     * Adjust steps according to range. Range is being adjusted that first mark belongs to it.
     */
    public void adjustSteps() {
        double length = max - min;

        // The 1e-15 nudge lets exact powers of ten land on their own exponent, since
        // log(1000)/log(10) evaluates just below 3. If tmp is NaN, step and precision stay
        // unchanged.
        double pwr = StrictMath.log(length) / log10;
        double tmp = Math.floor(pwr + pwr * 1e-15);

        //NaN check
        if (Double.isNaN(tmp))
            return;

        double divider = StrictMath.pow(10.0, tmp);

        // Try steps divider, divider / 2, divider / 10, divider / 20, ... until there are enough of them
        // (0.1 is for rounding)
        double bestStep = divider;
        // The 0.1 slack lets a count just under minSteps pass. For example, with length 25 and
        // minSteps 3, step 10 fits only 2.5 times, so step 5 is chosen.
        while (!(length / bestStep + 0.1 >= minSteps)) {
            bestStep /= 2;
            if (length / bestStep + 0.1 >= minSteps)
                break;
            bestStep /= 5;
        }
        setStep(bestStep);
        // Must follow setStep, which sets the firstMark and steps values it reads.
        neededPrecision = findNeededPrecision();
    }

    /**
     * Adjusts the range that mark visible belongs to the range.
     */
    public void adjustRange() {
        // Restarts from the requested bounds and widens them outward to whole steps. For example,
        // requested 3..27 with step 5 gives 0..30 and first mark 0. Relies on a step chosen
        // earlier.
        min = requestedMin;
        max = requestedMax;
        min = Math.floor(min / step) * step;
        max = Math.ceil(max / step) * step;

        firstMark = min;
        determineStepCount();
    }

    /**
     * Determine the number of steps up to the last mark.
     */
    protected void determineStepCount() {
        // mult is 10^precisionPlaces, or 1 when places are zero or negative.
        int mult = 1;
        for (int i = 1; i <= precisionPlaces; i++) {
            mult *= 10;
        }

        // last is the highest mark at or below max, with the same hundredth-of-precision slack.
        // steps counts marks from firstMark to last inclusive, so 0..30 with step 5 gives 7.
        double last = Math.floor((max + precision / 100) / step) * (step * mult) / mult;
        double lastStep = step;

        steps = 1 + (int) Math.ceil((last - firstMark) / lastStep);
    }

    /**
     * Formats the value into visible 'key'. The precision of mark follows the step.
     *
     * @param value value between minimum and maximum to format
     * @return the visible 'key' of the mark.
     */
    public String format(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value))
            return String.valueOf(value);

        // One formatter is reused and reconfigured on each call, so calls on one instance must not
        // overlap.
        if (tempFormatter == null)
            tempFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormat result = tempFormatter;
        result.setMinimumFractionDigits(0);
        result.setMaximumFractionDigits(0);

        // Double.toString uses E notation for magnitudes of 1e7 and above or below 1e-3. Such
        // values get a scientific pattern; others get plain digits.
        boolean hasExponent = String.valueOf(value).indexOf('E') > 0;
        // Steps under 1 show precisionPlaces decimals; steps of 1 or more print whole numbers.
        if (step < 1d) {
            if (hasExponent) {
                result.applyPattern("0E0");
                return result.format(value);
            } else {
                result.applyPattern("");
                if (precisionPlaces >= 0) {
                    result.setMaximumFractionDigits(precisionPlaces);
                } else {
                    double rounded = value / StrictMath.pow(10.0, Math.abs(precisionPlaces));
                    return result.format(rounded);
                }
                return result.format(value);
            }
        } else {
            if (hasExponent && precisionPlaces < 0) {
                StringBuilder sb = new StringBuilder("0.");
                for (int i = 0; i < -precisionPlaces; i++)
                    sb.append('0');
                sb.append("E0");

                result.applyPattern(sb.toString());
                return result.format(value);
            } else if (hasExponent) {
                result.applyPattern("0E0");
                return result.format(value);
            } else {
                return String.valueOf(Math.round(value));
            }
        }
    }

    /**
     * Formats the value as double with precision according to step.
     *
     * @param value the value to format
     * @return the formatted value
     */

    public String formatPrecise(double value) {
        // For example, with step 0.1 (1 place), 2.345678 is rounded to 2.34568, then cut to
        // precisionPlaces + 2 = 3 decimals, giving "2.345". Extra digits are truncated, not
        // rounded. Steps of 10 or more give whole numbers.
        if (step < 10) {
            double bias = precision / 10000;
            if (Double.isInfinite(value) || Double.isNaN(value))
                throw new IllegalArgumentException("Value must be a finite number.");
            if (Double.isInfinite(value / bias))
                throw new IllegalArgumentException("Value is too large and multiplication results to infinity.");

            //The precision is increased by 10000 and then rounded to avoid floating point errors
            double rounded = Math.round(value / bias) * bias;
            String value_str = String.valueOf(rounded);
            if (value_str.indexOf('E') > 0)
                return value_str;

            // Keep the integer digits, the decimal point and precisionPlaces + 2 decimal digits (plus the sign)
            int totalCount = precisionPlaces + 3 + Integer.toString(Math.abs((int) rounded)).length();
            if (rounded < 0) {
                totalCount++;
            }

            if (value_str.length() > totalCount) {
                value_str = value_str.substring(0, totalCount);
            }
            return value_str;
        } else {
            return String.valueOf((int) Math.round(value));
        }
    }

    /**
     * Normalized the value from the range into single float between 0 and 1. Values outside the range are negative or
     * greater than 1.
     *
     * @param v the value for normalization. The value must be determined by type and can't be NaN or infinite.
     * @return normalized float value. It may be NaN if the range is too small.
     */

    public double map(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v))
            throw new IllegalArgumentException("The value must be a finite number.");
        if (v == Double.MAX_VALUE || v == -Double.MAX_VALUE)
        	throw new IllegalStateException("Invalid value. It must be from range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
        
        // Normalization is linear, so range 50..150 maps 75 to 0.25. Values outside the range give
        // results below 0 or above 1.
        double range = getRange();
        if (range == (double) 0)
            return Double.NaN;
        else
            return (v - min) / range;
    }

    /**
     * Converts back to float value after using {@link #map(double)}.
     *
     * @param v the mapped position. Position should be in the range (0..1).
     * @return float value from the {@link #map(double)}.
     */

    public double mapBack(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v))
            throw new IllegalArgumentException("Position on the coordinate axis should be a number between [0..1]. Was " + v);
        if (v == Double.MAX_VALUE || v == -Double.MAX_VALUE)
        	throw new IllegalStateException("Invalid value. It must be from range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
        
        if (getRange() == (double) 0)
            return Double.NaN;
        else
            return v * getRange() + min;
    }

    public String toString() {
        return "NormalizedMathRange[" + getMinimum() + ", " + getMaximum() + ']';
    }

    /**
     * Finds needed precision for formatting labels.
     *
     * @return needed precision for formatting labels
     */
    protected int findNeededPrecision() {
        // Raises precision until adjacent mark labels differ, up to a limit of 13. neededPrecision
        // is set during the search and restored before returning.
        boolean found = false;
        // Start without any precision
        int precision = 0;
        // We will format mark labels
        String[] markFormat = new String[steps];
        // Remember former precision so that we can restore it later on
        int formerPrec = neededPrecision;
        neededPrecision = precision;
        // Find needed precision
        while (!found && precision < 13) {
            found = true;
            for (int m = 0; m < steps - 1; m++) { // check all marks
                double mark = firstMark + m * step;
                if (Math.abs(mark - firstMark) < NumberUtil.getSmallestDoubleStep() && m != 0)
                    break; // break if all marks are effectively equal
                markFormat[m] = format(mark);
                markFormat[m + 1] = format(firstMark + (m + 1) * step);
                if (0 == markFormat[m].compareTo(markFormat[m + 1])) {
                    precision++;
                    neededPrecision = precision;
                    found = false;
                }
                if (!found)
                    break;
            }
        }
        // Restore former precision
        neededPrecision = formerPrec;
        return precision;
    }

    /**
     * Getter for precision.
     *
     * @return precision places
     */
    public int getPrecisionPlaces() {
        return precisionPlaces;
    }

}
