package lt.selmera.charts;

/**
 * The chart range, mapped onto a number of pixels.
 */
public class NormalizedRange extends lt.selmera.chart.NormalizedRange {
    public NormalizedRange() {
    }

    public NormalizedRange(double min, double max) {
        super(min, max);
    }

    public int map(int pixels, double value) {
        return (int) Math.round(pixels * map(value));
    }
}
