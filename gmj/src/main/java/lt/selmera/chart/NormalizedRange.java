package lt.selmera.chart;

/**
 * A numeric range rounded outward to a "nice" step (1, 2 or 5 times a power of ten), with
 * labels at each step. map places a value on 0..1 of the rounded range.
 */
public class NormalizedRange {
    protected double low;
    protected double high;

    private boolean normalized;
    private double nmin;
    private double nstep;
    private int nsteps;

    public NormalizedRange() {
	this(Double.MAX_VALUE, -Double.MAX_VALUE);
    }

    public NormalizedRange(double min, double max) {
	setRange(min, max);
    }

    public void setRange(double min, double max) {
	low = min;
	high = max;
	normalized = false;
    }

    /**
     * Widens the range to hold the value; true when it changed.
     */
    public boolean updateRange(double value) {
	boolean changed = false;
	if (value < low) {
	    low = value;
	    changed = true;
	}
	if (value > high) {
	    high = value;
	    changed = true;
	}
	if (changed)
	    normalized = false;
	return changed;
    }

    /**
     * Rounds the range outward to whole steps. An empty range becomes 0..1, and a single value
     * v becomes v-1..v+1.
     */
    public void normalize() {
	double lo = low, hi = high;
	if (!(lo <= hi) || Double.isInfinite(lo) || Double.isInfinite(hi)
		|| lo == Double.MAX_VALUE || hi == -Double.MAX_VALUE) {
	    lo = 0;
	    hi = 1;
	}
	if (lo == hi) {
	    lo -= 1;
	    hi += 1;
	}
	double raw = (hi - lo) / 5;
	double mag = Math.pow(10, Math.floor(Math.log10(raw)));
	double f = raw / mag;
	nstep = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * mag;
	nmin = Math.floor(lo / nstep) * nstep;
	nsteps = (int) Math.round(Math.ceil(hi / nstep) - Math.floor(lo / nstep)) + 1;
	if (nsteps < 2)
	    nsteps = 2;
	normalized = true;
    }

    private void check() {
	if (!normalized)
	    normalize();
    }

    public double min() {
	check();
	return nmin;
    }

    public double step() {
	check();
	return nstep;
    }

    /**
     * The number of labels: one at each step from min() to the rounded maximum.
     */
    public int steps() {
	check();
	return nsteps;
    }

    public double map(double value) {
	check();
	return (value - nmin) / (nstep * (nsteps - 1));
    }

    /**
     * A label: as many decimals as the step needs.
     */
    public String format(double value) {
	return format(value, decimals(step()));
    }

    /**
     * A value shown in a tooltip: three decimals more than a label.
     */
    public String formatPrecise(double value) {
	return format(value, decimals(step()) + 3);
    }

    private static int decimals(double step) {
	return Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));
    }

    private static String format(double value, int decimals) {
	return String.format(java.util.Locale.ROOT, "%." + decimals + "f", value);
    }
}
