/*
 * Maps numeric keys to pixels and labels through a shared NormalizedRange. Keys are registered to
 * grow the range, prepare normalizes it, and then map, label and mapLabel read from it.
 */
package lt.selmera.charts;

public class MathAxisMapper implements AxisMapper {

    public NormalizedRange range = new NormalizedRange();

    public MathAxisMapper() {
    }

    @Override
    public int map(int pixels, Object value) {
        // The key must be a Double; any other type throws ClassCastException.
        return range.map(pixels, (Double) value);
    }

    @Override
    public String formatKey(Object key) {
        return range.formatPrecise((Double) key);
    }

    @Override
    public int mapLabel(int pixels, int label) {
        // Labels are spread evenly from 0 to pixels; with pixels 200 and five labels, label 3
        // lands at 600 / 4 = 150.
        return pixels * label / (labelCount() - 1);
    }

    @Override
    public String label(int label) {
        return range.format(range.min() + range.step() * label);
    }

    @Override
    public void registerKey(Object key) {
        double d = (Double) key;
        range.updateRange(d);
    }

    @Override
    public void prepare() {
        range.normalize();
    }

    @Override
    public int labelCount() {
        return range.steps();
    }
}
