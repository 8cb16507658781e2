/*
 * Holds single values in one Vector in insertion order.
 */
package lt.selmera.chart.models;

import java.util.Vector;

import lt.selmera.chart.AbstractChartDataModel;
import lt.selmera.chart.ChartDataModel1D;

/**
 * A list of values held in memory.
 */
public class SimpleChartDataModel1D extends AbstractChartDataModel implements ChartDataModel1D {

    protected final Vector values = new Vector();

    public SimpleChartDataModel1D() {
    }

    public SimpleChartDataModel1D(Object[] values) {
        // Fills the Vector directly without calling fireModelChanged, unlike add.
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public int getValueCount() {
        return values.size();
    }

    public Object getValueAt(int index) {
        return values.elementAt(index);
    }

    public void add(Object value) {
        values.addElement(value);
        // Each added value calls fireModelChanged once.
        fireModelChanged();
    }

    public void removeAll() {
        values.removeAllElements();
        fireModelChanged();
    }
}
