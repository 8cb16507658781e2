/*
 * map reads any Number key as its double value and mapBack wraps a position back into a Double, so
 * a number survives a round trip unchanged; getScale hands every caller the same shared empty
 * scale.
 */
package lt.selmera.chart.mapper;

import java.util.Locale;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AxisScale;

/**
 * The mapper of an axis whose values are already normalized (0..1): numbers map to themselves,
 * and the axis has no marks.
 */
public class NullAxisMapper extends AbstractAxisMapper {

    /**
     * Holds no state, so one instance serves all mappers.
     */
    private static final AxisScale EMPTY_SCALE = new AxisScale() {
        public int getMarkCount() {
            return 0;
        }

        public double mapMark(int index) {
            return 0;
        }

        // -1 reports that no mark lies near any position.
        public int findNearestMark(double position) {
            return -1;
        }

        public String getLabelAt(int index) {
            return "";
        }

        public String getLabelAt(int index, Locale locale) {
            return "";
        }

        public AxisScale getSubScale() {
            return null;
        }
    };

    public double map(Object key) {
        // A key that is not a Number throws ClassCastException.
        return ((Number) key).doubleValue();
    }

    public Object mapBack(double value) {
        return new Double(value);
    }

    public String formatKey(Object key) {
        return String.valueOf(key);
    }

    public AxisScale getScale() {
        return EMPTY_SCALE;
    }
}
