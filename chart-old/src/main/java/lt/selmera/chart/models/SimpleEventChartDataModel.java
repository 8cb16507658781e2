/*
 * Holds events as three parallel Vectors of start, end and value, all sharing one index. The count
 * is read from starts.
 */
package lt.selmera.chart.models;

import java.util.Vector;

import lt.selmera.chart.AbstractChartDataModel;
import lt.selmera.chart.chart2D.EventChartDataModel;

/**
 * A list of events (start, end, value) held in memory.
 */
public class SimpleEventChartDataModel extends AbstractChartDataModel implements EventChartDataModel {

    protected final Vector starts = new Vector();
    protected final Vector ends = new Vector();
    protected final Vector values = new Vector();

    public int getValueCount() {
        return starts.size();
    }

    public Object getEventStart(int index) {
        return starts.elementAt(index);
    }

    public Object getEventEnd(int index) {
        return ends.elementAt(index);
    }

    public Object getEventValue(int index) {
        return values.elementAt(index);
    }

    public void add(Object start, Object end, Object value) {
        // All three elements are appended before fireModelChanged, so the new index is complete in
        // every Vector when notification happens. No check relates start to end.
        starts.addElement(start);
        ends.addElement(end);
        values.addElement(value);
        fireModelChanged();
    }

    public void removeAll() {
        starts.removeAllElements();
        ends.removeAllElements();
        values.removeAllElements();
        fireModelChanged();
    }
}
