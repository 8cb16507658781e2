package lt.selmera.chart.chart2D;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

/**
 * The screen bounds of each indexed element of a series (bar, point, event) as last drawn,
 * so that a change of elements first..last repaints just their area.
 */
public class IndexedClipList implements Serializable {

    private final Vector bounds = new Vector();

    public void clear() {
        bounds.removeAllElements();
    }

    public int size() {
        return bounds.size();
    }

    /** Sets the bounds of element index, growing the list as needed. */
    public void add(int index, Rectangle r) {
        while (bounds.size() <= index) {
            bounds.addElement(null);
        }
        bounds.setElementAt(r == null ? null : new Rectangle(r), index);
    }

    /** Adds r to the bounds element index already has. */
    public void addBounds(int index, Rectangle r) {
        Rectangle old = getBounds(index);
        add(index, old == null ? r : old.union(r));
    }

    public Rectangle getBounds(int index) {
        return index >= 0 && index < bounds.size() ? (Rectangle) bounds.elementAt(index) : null;
    }

    /** The union of the bounds of elements first..last, or null if none is known. */
    public Rectangle getBounds(int first, int last) {
        Rectangle result = null;
        for (int i = first; i <= last; i++) {
            Rectangle r = getBounds(i);
            if (r != null) {
                result = result == null ? new Rectangle(r) : result.union(r);
            }
        }
        return result;
    }

    /** Sets the bounds of element index. */
    public void put(int index, Rectangle r) {
        add(index, r);
    }

    /** Sets the bounds of element index. */
    public void setClip(int index, Rectangle r) {
        add(index, r);
    }

    /** The union of the bounds of elements first..last. */
    public Rectangle clipBounds(int first, int last) {
        return getBounds(first, last);
    }

    /** The union of the bounds of elements first..last. */
    public Rectangle boundsOfRange(int first, int last) {
        return getBounds(first, last);
    }

    /** Makes room for the new elements first..last. */
    public void insertRange(int first, int last) {
        insert(first, last);
    }

    /** Drops the bounds of elements first..last. */
    public void removeRange(int first, int last) {
        remove(first, last);
    }

    /** Makes room for the new elements first..last (their bounds are not known yet). */
    public void insert(int first, int last) {
        if (first > bounds.size()) {
            return;
        }
        for (int i = first; i <= last; i++) {
            bounds.insertElementAt(null, i);
        }
    }

    /** Drops the bounds of the deleted elements first..last. */
    public void remove(int first, int last) {
        for (int i = Math.min(last, bounds.size() - 1); i >= first; i--) {
            bounds.removeElementAt(i);
        }
    }
}
