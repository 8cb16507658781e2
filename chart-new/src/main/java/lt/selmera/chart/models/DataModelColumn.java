/*
 * Holds per-point overrides for a data model column, falling back to defaultValue for any index
 * with no stored entry. Array lookups key on a point index and matrix lookups key on a point index
 * and then a value index. The two maps are separate, so a value set through the one-index setter
 * is never seen by the two-index getter, and the reverse also holds.
 */
package lt.selmera.chart.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Data model column that returns values set per point (or per matrix cell),
 * falling back to a default value.
 */
public class DataModelColumn implements Serializable {

    private static final long serialVersionUID = 7657067708687748593L;
    protected Object defaultValue = null;

    protected HashMap<Integer, Object> constantValues = new HashMap<Integer, Object>();
    protected HashMap<Integer, HashMap<Integer, Object>> matrixValues = new HashMap<Integer, HashMap<Integer, Object>>();

    public DataModelColumn() {

    }

    public DataModelColumn(Object defValue) {
        defaultValue = defValue;
    }

    public Object getValue(int keyIndex, ArrayDataModel model) {
        // containsKey is used rather than a null check on get, so an entry explicitly stored as
        // null comes back as null instead of falling back to defaultValue.
        if (constantValues.containsKey(keyIndex)) {
            return constantValues.get(keyIndex);
        }

        return defaultValue;
    }

    public Object getValue(int key, int value, MatrixDataModel model) {
        if (matrixValues.containsKey(key)) {
            HashMap<Integer, Object> dat = matrixValues.get(key);
            if (dat.containsKey(value)) {
                return dat.get(value);
            }
        }

        return defaultValue;
    }

    /**
     * The inner map for a point is created on first use and reused afterwards, and storing the
     * same value index again replaces the earlier entry. For example, after setValue(2, 5, x),
     * getValue(2, 5, m) returns x while getValue(2, 6, m) returns defaultValue.
     */
    public void setValue(int key, int value, Object obj) {
        if (matrixValues.containsKey(key)) {
            HashMap<Integer, Object> dat = matrixValues.get(key);
            dat.put(value, obj);
        } else {
            HashMap<Integer, Object> dat = new HashMap<Integer, Object>();
            dat.put(value, obj);
            matrixValues.put(key, dat);
        }
    }

    public void setValue(int index, Object obj) {
        constantValues.put(index, obj);
    }

}
