package lt.selmera.chart.android.stubs.java.awt;

import lt.selmera.chart.android.stubs.java.awt.event.ComponentEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ComponentListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;
import lt.selmera.chart.android.stubs.java.awt.image.ImageObserver;

/**
 * A facade class designed to be implemented to provide a graphical component
 */
abstract public class Component implements ImageObserver {

	/**
	 * Each field holds null, a single listener, or an AWTEventMulticaster chain.
	 */
	private transient ComponentListener componentListener;
	private transient MouseListener mouseListener;
	private transient MouseMotionListener mouseMotionListener;
	private transient MouseWheelListener mouseWheelListener;

	/**
	 * A null listener is ignored. A new listener is appended after the existing ones.
	 */
	public void addComponentListener(ComponentListener listener) {
		if (listener == null) {
			return;
		}
		componentListener = AWTEventMulticaster.add(componentListener, listener);
	}

	/**
	 * Synchronized on this component. A null listener is ignored.
	 */
	public synchronized void addMouseListener(MouseListener listener) {
		if (listener == null) {
			return;
		}
		mouseListener = AWTEventMulticaster.add(mouseListener, listener);
	}

	public synchronized void addMouseMotionListener(MouseMotionListener listener) {
		if (listener == null) {
			return;
		}
		mouseMotionListener = AWTEventMulticaster.add(mouseMotionListener, listener);
	}

	public synchronized void addMouseWheelListener(MouseWheelListener listener) {
		if (listener == null) {
			return;
		}
		mouseWheelListener = AWTEventMulticaster.add(mouseWheelListener, listener);
	}

	/**
	 * Gets the background color of this component.
	 * 
	 * @return always <code>null</code> in this stub
	 * @see #setBackground(Color)
	 */
	public Color getBackground() {
		return null;
	}

	/**
	 * Size, bounds, width and height are always zero in this stub.
	 */
	public Rectangle getBounds() {
		return new Rectangle(0, 0, 0, 0);
	}

	/**
	 * Returns the cursor set in the component.
	 *
	 * @return always <code>null</code> in this stub
	 * @see #setCursor
	 */
	public Cursor getCursor() {
		return null;
	}

	public int getHeight() {
		return 0;
	}

	public Dimension getSize() {
		return new Dimension(0, 0);
	}

	public int getWidth() {
		return 0;
	}

	/**
	 * Does nothing in this stub.
	 */
	public void invalidate() {
	}

	/**
	 * Checks whether this component is "showing" on screen.
	 * 
	 * @return always <code>true</code> in this stub
	 */
	public boolean isShowing() {
		return true;
	}

	public void removeComponentListener(ComponentListener listener) {
		if (listener == null) {
			return;
		}
		// Removing a listener that was never added leaves the chain unchanged.
		componentListener = AWTEventMulticaster.remove(componentListener, listener);
	}

	public synchronized void removeMouseListener(MouseListener listener) {
		if (listener == null) {
			return;
		}
		mouseListener = AWTEventMulticaster.remove(mouseListener, listener);
	}

	public synchronized void removeMouseMotionListener(MouseMotionListener listener) {
		if (listener == null) {
			return;
		}
		mouseMotionListener = AWTEventMulticaster.remove(mouseMotionListener, listener);
	}

	public synchronized void removeMouseWheelListener(MouseWheelListener listener) {
		if (listener == null) {
			return;
		}
		mouseWheelListener = AWTEventMulticaster.remove(mouseWheelListener, listener);
	}

	/**
	 * Does nothing in this stub.
	 */
	public void repaint() {
	}

	/**
	 * Sets the background color of this component. Does nothing in this stub.
	 * 
	 * @param c
	 *        the color to become this component's background color
	 * @see #getBackground
	 */
	public void setBackground(Color c) {
	}

	/**
	 * Sets the cursor of this component. Does nothing in this stub.
	 * 
	 * @param cursor
	 *        the cursor to set
	 * @see #getCursor
	 */
	public void setCursor(Cursor cursor) {
	}

	/**
	 * Mouse IDs outside 500 to 506 are ignored, and no path here calls mouseWheelListener.
	 */
	public void dispatchEvent(AWTEvent e) {
		if (e instanceof MouseEvent) {
			switch (e.getID()) {
			case MouseEvent.MOUSE_CLICKED:
			case MouseEvent.MOUSE_PRESSED:
			case MouseEvent.MOUSE_RELEASED:
			case MouseEvent.MOUSE_ENTERED:
			case MouseEvent.MOUSE_EXITED:
				processMouseEvent((MouseEvent) e);
				break;
			case MouseEvent.MOUSE_MOVED:
			case MouseEvent.MOUSE_DRAGGED:
				processMouseMotionEvent((MouseEvent) e);
				break;
			}
		} else if (e instanceof ComponentEvent) {
			processComponentEvent((ComponentEvent) e);
		}
	}

	protected void processMouseEvent(MouseEvent e) {
		// Reading the field once means a remove between the null check and the call cannot null
		// it. The chain itself is immutable.
		MouseListener listener = mouseListener;
		if (listener != null) {
			switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				listener.mousePressed(e);
				break;
			case MouseEvent.MOUSE_RELEASED:
				listener.mouseReleased(e);
				break;
			case MouseEvent.MOUSE_CLICKED:
				listener.mouseClicked(e);
				break;
			case MouseEvent.MOUSE_ENTERED:
				listener.mouseEntered(e);
				break;
			case MouseEvent.MOUSE_EXITED:
				listener.mouseExited(e);
				break;
			}
		}
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		// Same single read of the field as in processMouseEvent.
		MouseMotionListener listener = mouseMotionListener;
		if (listener != null) {
			switch (e.getID()) {
			case MouseEvent.MOUSE_MOVED:
				listener.mouseMoved(e);
				break;
			case MouseEvent.MOUSE_DRAGGED:
				listener.mouseDragged(e);
				break;
			}
		}
	}

	protected void processComponentEvent(ComponentEvent e) {
		ComponentListener listener = componentListener;
		if (listener != null) {
			switch (e.getID()) {
			// Only resize is forwarded. Other component event IDs are dropped.
			case ComponentEvent.COMPONENT_RESIZED:
				listener.componentResized(e);
				break;
			}
		}
	}
}
