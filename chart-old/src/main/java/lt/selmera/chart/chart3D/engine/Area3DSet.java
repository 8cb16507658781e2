package lt.selmera.chart.chart3D.engine;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * The faces of a 3D scene, to be drawn back to front.
 */
public class Area3DSet {

    private final Vector areas = new Vector();

    public void addPolygon(Area3D area) {
        areas.addElement(area);
    }

    public int size() {
        return areas.size();
    }

    public Area3D polygonAt(int index) {
        return (Area3D) areas.elementAt(index);
    }

    public void clear() {
        areas.removeAllElements();
    }

    /** The faces, the furthest (greatest avgY) first. */
    public Area3D[] toZSortedArray() {
        Area3D[] result = new Area3D[areas.size()];
        areas.copyInto(result);
        Arrays.sort(result, new Comparator() {
            public int compare(Object o1, Object o2) {
                return Double.compare(((Area3D) o2).avgY, ((Area3D) o1).avgY);
            }
        });
        return result;
    }
}
