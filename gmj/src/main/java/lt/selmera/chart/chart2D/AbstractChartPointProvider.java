/*
 * Keeps a point provider's listeners in a Vector and notifies each of them, in the order added,
 * when a subclass reports an added point or changed points; the points themselves come from the
 * abstract point and pointCount.
 */
package lt.selmera.chart.chart2D;

import java.util.Vector;

/**
 * Base implementation of a ChartPointProvider, handling listeners link
 * management
 */

public abstract class AbstractChartPointProvider implements ChartPointProvider {

    private Vector<Listener> listeners = new Vector<Listener>();

    public void addListener(Listener l) {
	listeners.addElement(l);
    }

    protected void firePointAdded(ChartPoint pt) {
	for (int i = 0; i < listeners.size(); i++)
	    listeners.elementAt(i).pointAdded(this, pt);
    }

    protected void firePointsChanged() {
	for (int i = 0; i < listeners.size(); i++)
	    listeners.elementAt(i).pointsChanged(this);
    }

    public abstract ChartPoint point(int i);

    public abstract int pointCount();

    public void removeListener(Listener l) {
	listeners.removeElement(l);
    }
}
