/*
 * Keeps a positive range both as linear bounds and as their logarithms in a chosen base, and maps
 * values to [0,1] by their place between the log bounds. Marks fall on integer exponents from the
 * first one not below the log minimum. Step and step count are recomputed by updateSteps whenever
 * getStep or getStepCount is read, so setRange leaves them alone. adjustRange widens the log
 * bounds outward to whole steps.
 */
package lt.selmera.chart.mapper;

/**
  * A logarithmically scaled range with 1st marked at the next integer value.
  * Can automatically adjust boundaries for presenting well-looking marks.
  */
public class LogMathRange implements MathRange {

    /**
     * The getters derive the bounds from logMin and logMax, so after adjustRange they return the
     * widened bounds while minimum and maximum keep the values last set.
     */
    private double logMin, logMax, firstMarkLog;
    private double minimum = 1, maximum = 100, step;
    private int stepCount;
    private int precisionPlaces = 2;
    private double roundingStep = 0.01;
    private double base = 10;

    public LogMathRange(double minimum, double maximum) {
        setRange(minimum, maximum);
    }

    public LogMathRange(double minimum, double maximum, double base) {
        setBase(base);
        setRange(minimum, maximum);
    }

    private double logOf(double d) {
        if( d <= 0 ) return Double.NaN;
        return Math.log(d) / Math.log(base);
    }

    public void setRange(double minimum, double maximum) {
        if (minimum >= maximum)
            throw new IllegalArgumentException("Minimum must be lower than maximum.");
        if (minimum <= 0)
            throw new IllegalArgumentException("Negative or zero values cannot be logarithmicaly portrayted.");
        this.minimum = minimum;
        this.maximum = maximum;

        logMin = logOf(minimum);
        logMax = logOf(maximum);

        firstMarkLog = computeFirstMarkLog();
    }

    public void setRange(MathRange range) {
        setRange(range.getMinimum(), range.getMaximum());
    }

    /**
     * The log span keeps its width when shifted, and the linear maximum follows from the shifted
     * log span.
     */
    public void setRangeMinimum(double min) {
        if (min <= 0)
            throw new IllegalArgumentException("Negative or zero values cannot be logarithmicaly portrayted.");
        // Example: range 1..100 in base 10 has log span 2, so setRangeMinimum(10) gives logs 1..3
        // and maximum 1000.
        double v = logMax - logMin;
        logMin = logOf(min);
        logMax = logMin + v;

        minimum = min;
        maximum = Math.pow(base, logMax);

        firstMarkLog = computeFirstMarkLog();
        updateSteps();
    }

    public double getMinimum() {
        return Math.pow(base, logMin);
    }

    public double getMaximum() {
        return Math.pow(base, logMax);
    }

    public final int getStepCount() {
        updateSteps();
        return stepCount;
    }

    public final double getStep() {
        updateSteps();
        return step;
    }

    public final double getRange() {
        return getMaximum() - getMinimum();
    }

    public final double getFirstMark() {
        return Math.pow(base, firstMarkLog);
    }

    public void updateRange(double value) {
        // Non-positive values are ignored here, whereas map and inRange throw for them.
        if( value <= 0 ) return;
        setRange(
                Math.min(minimum, value),
                Math.max(maximum, value));
    }

    /**
     * Convertes a logarithmicaly portrayted value to a normalized value.
     * @param value  the logarithmised value to be normalized
     * @return a normalized value
     */
    public double map(double value) {
        if( value <= 0 ) throw new IllegalArgumentException("Negative or zero values cannot be logarithmicaly portrayted.");
        if( getRange() == 0 )
            return Double.NaN;
        return (logOf(value) - logMin) / (logMax - logMin);
    }

    /**
     * Converts a normalized value to proper logarithmicaly portrayted value.
     * @param w a normalized value
     * @return the logarithmicaly portrayted value
     */
    public double mapBack(double w) {
        if( getRange() == 0 ) return Double.NaN;
        // Input is clamped, so the result stays within the bounds; w 0.5 on 1..100 gives 10.
        w = Math.max(0, Math.min(w, 1));
        return Math.pow(base, w * (logMax - logMin) + logMin);
    }

    /**
     * Attempts to expand visible range in order to show well-looking steps.
     */
    public void adjustRange() {
        // Starts again from the stored linear bounds, so repeated calls do not widen further. In
        // base 10, 2..500 has logs 0.301..2.699 and step 1, and is widened to 0..3, giving marks
        // 1, 10, 100 and 1000.
        logMin = logOf(minimum);
        logMax = logOf(maximum);

        if (minimum == Double.MAX_VALUE || maximum == Double.MIN_VALUE)
            throw new IllegalStateException("Invalid range");

        updateSteps();

        // With a base below 1 the logarithm falls as the value grows, so logMin is the larger end,
        // and the rounding directions swap to still widen the range.
        if (base > 1) {
            logMin = Math.floor(logMin / Math.abs(step)) * Math.abs(step);
        } else {
            logMin = Math.ceil(logMin / Math.abs(step)) * Math.abs(step);
        }

        if (base > 1) {
            logMax = Math.ceil(logMax / Math.abs(step)) * Math.abs(step);
        } else {
            logMax = Math.floor(logMax / Math.abs(step)) * Math.abs(step);
        }

        firstMarkLog = computeFirstMarkLog();

        updateSteps();
    }

    public final boolean inRange(double value) {
        if( value <= 0 ) throw new IllegalArgumentException("Negative or zero values cannot be logarithmicaly portrayted.");
        return value >= Math.pow(base, logMin) && value <= Math.pow(base, logMax);
    }

    private double computeFirstMarkLog() {
        return Math.ceil(logMin);
    }

    private void updateSteps() {
        double lastMark;
        if (base < 1) {
            lastMark = Math.ceil(logMax);
        } else {
            lastMark = Math.floor(logMax);
        }

        stepCount = (int)(lastMark - firstMarkLog + 1);

        if (base < 1) {
            // With a base below 1 the raw count is negative. Example, base 0.1 for 2..500: first
            // mark 0, last mark -2, raw count -1, turned into 3, and step (-2 - 0) / 2 = -1,
            // giving marks 1, 10 and 100.
            stepCount = -stepCount + 2;
        }

        step = stepCount > 1 ? (lastMark - firstMarkLog) / (stepCount - 1) : 1;
    }

    public double getBase() {
        return base;
    }

    public void setBase(double base) {
        if (base <= 0) {
            throw new IllegalArgumentException("Logarithm base must be greater than 0");
        }
        this.base = base;
        // Uses the current linear bounds; the three-argument constructor runs this on the default
        // 1..100 before setRange replaces the logs.
        adjustRange();
    }

    public String format(double value) {
        double v = Math.round(value / roundingStep) * roundingStep;
        String s = String.valueOf(v);
        if (s.indexOf('E') > 0) return s;
        // Allowed length is the integer digits, the point and precisionPlaces digits, plus one for
        // a minus sign; with 2 places, 3.14159 becomes 3.14 and n is 4.
        int n = Math.max(precisionPlaces, 0) + 1 + new Integer(Math.abs((int)v)).toString().length();
        if (v < 0) n++;
        if (s.length() > n)
            s = s.substring(0, n);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }


    /**
     * roundingStep becomes 10 to the power -precisionPlaces: 2 gives 0.01, and -2 gives 100.
     */
    public void setPrecisionPlaces(int precisionPlaces) {
        this.precisionPlaces = precisionPlaces;
        roundingStep = 1;
        for (int i = 0; i < this.precisionPlaces; i++) {
            roundingStep /= 10;
        }
        for (int i = 0; i < -this.precisionPlaces; i++) {
            roundingStep *= 10;
        }
    }
}
