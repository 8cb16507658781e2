package lt.selmera.chart.android.stubs.java.awt;

import java.util.EventListener;

import lt.selmera.chart.android.stubs.java.awt.event.ActionEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ActionListener;
import lt.selmera.chart.android.stubs.java.awt.event.ComponentEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ComponentListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;

/**
 * <code>AWTEventMulticaster</code> links two event listeners into a chain.
 * Either link may itself be an <code>AWTEventMulticaster</code>, so any number
 * of listeners can be chained. The dispatching methods call the corresponding
 * method on the first listener and then on the second one.
 * Methods which add and remove listeners return new multicasters,
 * reusing the old ones whenever possible.
 */
public class AWTEventMulticaster< EventListenerType extends EventListener>
		implements EventListener, MouseListener, MouseMotionListener,
		ActionListener, ComponentListener, MouseWheelListener {

	/**
	 * The first event listener in the chain.
	 */
	private final EventListenerType first;

	/**
	 * The second event listener in the chain.
	 */
	private final EventListenerType second;

	/**
	 * Both links are non-null, because add returns the other argument instead of wrapping a null.
	 */
	private AWTEventMulticaster(EventListenerType first, EventListenerType second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Removes the specified event listener from this linked list.
	 */
	@SuppressWarnings("unchecked")
	private EventListenerType remove(EventListenerType listener) {
		// Links are matched by identity, not equals. When a direct link matches, only that link is
		// dropped and any copy of the listener deeper in the other link stays.
		if (first == listener) {
			return second;
		} else if (second == listener) {
			return first;
		} else {
			EventListener e1 = remove(first, listener);
			EventListener e2 = remove(second, listener);
			// Returns this unchanged when neither link held the listener, so nothing new is
			// allocated.
			if (first == e1 && second == e2){
			    return (EventListenerType)this;
			}
			// Relinking through add lets a link that became null collapse to its sibling, so no
			// multicaster ever holds a null link.
			return (EventListenerType) add(e1, e2);
		}
	}

	/**
	 * Creates an event multicaster instance to link together two
	 * event listeners.
	 * @param first a first event listener to include in the chain
	 * @param second a second event listener to include in the chain
	 */
	@SuppressWarnings("unchecked")
	public static <Type extends EventListener> Type add(Type first, Type second) {
		// add(null, null) returns null, so an empty chain is always represented by null.
		if (first == null) {
			return second;
		} else if (second == null) {
			return first;
		}
		// With the existing chain passed first, as Component does, listeners are called in the
		// order they were added.
		return (Type) new AWTEventMulticaster<Type>(first, second);
	}

	/**
	 * Returns null when l is the listener itself or empty. A plain listener that differs is
	 * returned as is.
	 */
	@SuppressWarnings("unchecked")
	public static <Type extends EventListener> Type remove(Type l, Type listener) {
		if (l == listener || l == null) {
			return null;
		}
		if (l instanceof AWTEventMulticaster) {
			return ((AWTEventMulticaster<Type>) l).remove(listener);
		} else {
			return l;
		}
	}

	// the various implementations of the listener interfaces:

	public void mouseClicked(MouseEvent e) {
		((MouseListener) first).mouseClicked(e);
		((MouseListener) second).mouseClicked(e);
	}

	/**
	 * Every dispatch method casts both links to its interface, so a chain mixing listener types
	 * throws ClassCastException. An exception from the first link skips the second.
	 */
	public void mouseEntered(MouseEvent e) {
		((MouseListener) first).mouseEntered(e);
		((MouseListener) second).mouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {
		((MouseListener) first).mouseExited(e);
		((MouseListener) second).mouseExited(e);
	}

	public void mousePressed(MouseEvent e) {
		((MouseListener) first).mousePressed(e);
		((MouseListener) second).mousePressed(e);
	}

	public void mouseReleased(MouseEvent e) {
		((MouseListener) first).mouseReleased(e);
		((MouseListener) second).mouseReleased(e);
	}

	public void mouseDragged(MouseEvent e) {
		((MouseMotionListener) first).mouseDragged(e);
		((MouseMotionListener) second).mouseDragged(e);
	}

	public void mouseMoved(MouseEvent e) {
		((MouseMotionListener) first).mouseMoved(e);
		((MouseMotionListener) second).mouseMoved(e);
	}

	public void actionPerformed(ActionEvent e) {
		((ActionListener) first).actionPerformed(e);
		((ActionListener) second).actionPerformed(e);
	}

	public void componentResized(ComponentEvent e) {
		((ComponentListener) first).componentResized(e);
		((ComponentListener) second).componentResized(e);
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		((MouseWheelListener) first).mouseWheelMoved(e);
		((MouseWheelListener) second).mouseWheelMoved(e);
	}
}
