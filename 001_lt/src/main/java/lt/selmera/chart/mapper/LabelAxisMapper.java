/*
 * Maps an ordered list of distinct keys onto [0,1], giving each key an equal slot and placing it
 * at the slot centre. The inner scale reads the same list, so its marks and labels follow map.
 * Each change that really adds or removes a key calls fireMappingChanged.
 */
package lt.selmera.chart.mapper;

import java.util.Locale;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.util.ObjectArray;

/**
 * Positions labels on the axis at intervals of w starting from w/2, where w is 1 divided by the number of keys.
 */

public class LabelAxisMapper extends AbstractAxisMapper {

    private ObjectArray keys = new ObjectArray();
    /**
     * Mark i sits at the centre of slot i. With 4 keys, w is 0.25 and mark 2 is at 0.625.
     * findNearestMark inverts this, so pos 0.6 gives (0.6 - 0.125) / 0.25 = 1.9, rounded to 2.
     */
    private AxisScale scale = new AxisScale() {

        public double mapMark(int index) {
            double w = 1.0 / getMarkCount();
            return w * index + w / 2.0;
        }

        public int findNearestMark(double pos) {
            double w = 1.0 / getMarkCount();
            return (int) Math.round((pos - w / 2.0) / w);
        }

        public int getMarkCount() {
            return keys.size();
        }

        public String getLabelAt(int index) {
            return formatKey(keys.elementAt(index));
        }

        // The locale is not used; labels come from formatKey, as in the one-argument form.
        public String getLabelAt(int index, Locale locale) {
            return formatKey(keys.elementAt(index));
        }

        public AxisScale getSubScale() {
            return null;
        }
    };

    public LabelAxisMapper() {
    }

    public LabelAxisMapper(Object[] keys) {
        registerKeys(keys);
    }

    /**
     * Same slot-centre formula as mapMark, with the key's position in the list as the index.
     */
    public double map(Object object) {
        double w = 1.0 / keys.size();
        return w * keys.indexOf(object) + w / 2.0;
    }

    public int getElementsCount() {
        return keys.size();
    }

    /**
     * Unlike findNearestMark, this truncates toward zero instead of rounding. With 4 keys, value
     * 0.3 gives 1.2, so key 1 is chosen; 1.0 gives the last key.
     */
    public Object mapBack(double value) {
        double w = 1.0 / keys.size();
        return keys.elementAt(Math.min((int)(value / w), keys.size() - 1));
    }

    public AxisScale getScale() {
        return scale;
    }

    public void registerKey(Object key) {
        if (!keys.contains(key)) {
            keys.addElement(key);
            fireMappingChanged();
        }
    }

    public void unregisterKey(Object key) {
        if (keys.contains(key)) {
            keys.removeElement(key);
            fireMappingChanged();
        }
    }

    /**
     * Comparing sizes tells listeners once for the whole batch, and not at all if none of the keys
     * was held.
     */
    public void unregisterKeys(Object[] keys) {
        int initialSize = this.keys.size();
        for (int i = 0; i < keys.length; i++) {
            if (this.keys.contains(keys[i])) {
                this.keys.removeElement(keys[i]);
            }
        }
        if (this.keys.size() != initialSize) fireMappingChanged();
    }

    public void unregisterAll() {
        keys.removeAllElements();
        fireMappingChanged();
    }

    /**
     * Keys already held, or repeated within the array, are skipped because contains also sees keys
     * added earlier in this loop. Listeners are told once, only if the list grew.
     */
    public void registerKeys(Object[] keys) {
        int initialSize = this.keys.size();
        for (int i = 0; i < keys.length; i++) {
            if (!this.keys.contains(keys[i])) {
                this.keys.addElement(keys[i]);
            }
        }
        if (this.keys.size() != initialSize) fireMappingChanged();
    }

    public String formatKey(Object value) {
        return value.toString();
    }
}
