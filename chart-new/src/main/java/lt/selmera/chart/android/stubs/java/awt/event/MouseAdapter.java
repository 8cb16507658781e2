/*
 * Every listener method is empty, so a subclass overrides only the events it handles and one
 * object can be registered as mouse, motion and wheel listener.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

/**
 * Empty mouse, motion and wheel listener to override in part.
 */
public abstract class MouseAdapter implements MouseListener, MouseMotionListener, MouseWheelListener {
	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
	}
}
