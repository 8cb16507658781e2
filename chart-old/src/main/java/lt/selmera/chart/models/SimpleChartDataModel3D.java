/*
 * Holds (x, y, z) triples as three parallel Vectors that share one index. add appends to all three
 * and removeAll clears all three, each before calling fireModelChanged, so the size of pointsX
 * stands for all three.
 */
package lt.selmera.chart.models;

import java.util.Vector;

import lt.selmera.chart.AbstractChartDataModel;
import lt.selmera.chart.ChartDataModel3D;

/**
 * A list of (x, y, z) triples held in memory.
 */
public class SimpleChartDataModel3D extends AbstractChartDataModel implements ChartDataModel3D {

    protected final Vector pointsX = new Vector();
    protected final Vector pointsY = new Vector();
    protected final Vector pointsZ = new Vector();

    public SimpleChartDataModel3D() {
    }

    public SimpleChartDataModel3D(Object[] valuesX, Object[] valuesY, Object[] valuesZ) {
        // Only complete triples are kept. Example: lengths 4, 2 and 3 give n = 2. The constructor
        // calls fireModelChanged after neither the loop nor any single triple.
        int n = Math.min(valuesX.length, Math.min(valuesY.length, valuesZ.length));
        for (int i = 0; i < n; i++) {
            pointsX.addElement(valuesX[i]);
            pointsY.addElement(valuesY[i]);
            pointsZ.addElement(valuesZ[i]);
        }
    }

    public int getValueCount() {
        return pointsX.size();
    }

    public Object getXValueAt(int index) {
        // An index outside 0..getValueCount()-1 makes Vector.elementAt throw.
        return pointsX.elementAt(index);
    }

    public Object getYValueAt(int index) {
        return pointsY.elementAt(index);
    }

    public Object getZValueAt(int index) {
        return pointsZ.elementAt(index);
    }

    public void add(Object x, Object y, Object z) {
        pointsX.addElement(x);
        pointsY.addElement(y);
        pointsZ.addElement(z);
        fireModelChanged();
    }

    public void removeAll() {
        pointsX.removeAllElements();
        pointsY.removeAllElements();
        pointsZ.removeAllElements();
        fireModelChanged();
    }
}
