package lt.selmera.chart;

/**
 * AxisMapper mapping numeric values onto normalized axis positions.
 * This mapper is intended for use with numeric Java types: Integer, Double,
 * BigDecimal and similar, as long as they implement java.lang.Number
 */
public class MathAxisMapper implements AxisMapper {
    public NormalizedRange range;

    /**
     * Keys must be Numbers; any other type throws ClassCastException.
     */
    public double map(Object key) {
	return range.map(((Number) key).doubleValue());
    }

    /**
     * Labels are spread evenly over 0..1, e.g. with 5 labels index 2 maps to 0.5. One label would
     * otherwise give 0/0 = NaN.
     */
    public double mapLabel(int index) {
	if (labelCount() == 1)
	    return 0.5; // if only one label - it's always centered under the
			// ordinate
	return ((double) index) / (labelCount() - 1);
    }

    public int labelCount() {
	return range.steps();
    }

    /**
     * For example, min 0, step 2.5 and index 3 give 7.5.
     */
    public String label(int index) {
	return range.format(range.min() + range.step() * index);
    }

    public boolean registerKey(Object key) {
	double k = ((Number) key).doubleValue();
	return range.updateRange(k);
    }

    public void prepare() {
	range.normalize();
    }

    public String formatKey(Object key) {
	return range.formatPrecise(((Number) key).doubleValue());
    }

    public MathAxisMapper() {
	range = new NormalizedRange();
    }

    public MathAxisMapper(double min, double max) {
	range = new NormalizedRange(min, max);
    }
}
