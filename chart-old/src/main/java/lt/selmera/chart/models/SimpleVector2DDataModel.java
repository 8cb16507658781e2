/*
 * Holds Vector2DObject entries in one Vector in insertion order. add and removeAll call
 * fireModelChanged, while the array constructor fills the Vector without calling it.
 */
package lt.selmera.chart.models;

import java.util.Vector;

import lt.selmera.chart.AbstractChartDataModel;
import lt.selmera.chart.chart2D.engine.Vector2DObject;

/**
 * A list of 2D vectors held in memory.
 */
public class SimpleVector2DDataModel extends AbstractChartDataModel {

    protected final Vector vectors = new Vector();

    public SimpleVector2DDataModel() {
    }

    public SimpleVector2DDataModel(Vector2DObject[] vectors) {
        for (int i = 0; i < vectors.length; i++) {
            this.vectors.addElement(vectors[i]);
        }
    }

    public int getValueCount() {
        return vectors.size();
    }

    public Vector2DObject getValueAt(int index) {
        // The cast holds because add and the constructor accept only Vector2DObject.
        return (Vector2DObject) vectors.elementAt(index);
    }

    public void add(Vector2DObject vector) {
        vectors.addElement(vector);
        fireModelChanged();
    }

    public void removeAll() {
        vectors.removeAllElements();
        fireModelChanged();
    }
}
