/*
 * Holds points as two parallel Vectors, with pointsX[i] and pointsY[i] forming pair i. Every
 * mutator appends to or clears both Vectors together, so getValueCount can read the size of
 * pointsX alone.
 */
package lt.selmera.chart.models;

import java.util.Vector;

import lt.selmera.chart.AbstractChartDataModel;
import lt.selmera.chart.ChartDataModel2D;

/**
 * A list of (x, y) pairs held in memory.
 */
public class SimpleChartDataModel2D extends AbstractChartDataModel implements ChartDataModel2D {

    protected final Vector pointsX = new Vector();
    protected final Vector pointsY = new Vector();

    public SimpleChartDataModel2D() {
    }

    public SimpleChartDataModel2D(Object[] valuesX, Object[] valuesY) {
        // Goes through addAll, so unlike the 1D and 3D constructors this one calls
        // fireModelChanged.
        addAll(valuesX, valuesY);
    }

    public int getValueCount() {
        return pointsX.size();
    }

    public Object getXValueAt(int index) {
        return pointsX.elementAt(index);
    }

    public Object getYValueAt(int index) {
        return pointsY.elementAt(index);
    }

    public void add(Object x, Object y) {
        pointsX.addElement(x);
        pointsY.addElement(y);
        fireModelChanged();
    }

    /** Adds the pairs (valuesX[i], valuesY[i]) up to the shorter array's length. */
    public void addAll(Object[] valuesX, Object[] valuesY) {
        // Extra elements of the longer array are dropped. Example: lengths 3 and 5 store 3 pairs.
        int n = Math.min(valuesX.length, valuesY.length);
        for (int i = 0; i < n; i++) {
            pointsX.addElement(valuesX[i]);
            pointsY.addElement(valuesY[i]);
        }
        // Called once for the whole batch, not once per pair, and also when n is 0.
        fireModelChanged();
    }

    public void removeAll() {
        pointsX.removeAllElements();
        pointsY.removeAllElements();
        fireModelChanged();
    }
}
