/*
 * Supplies the Swing panel methods that chart code calls, each with an empty body or a null
 * result. Listeners are therefore never stored or notified, and size setters have no effect.
 */
package lt.selmera.chart.android.stubs.javax.swing;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Graphics;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;

public class JPanel extends JComponent {
	public void addMouseListener(MouseListener mouse_listener) {
		
	}
	
	public void addMouseWheelListener(MouseWheelListener mouse_wheel_listener) {
		
	}
	
	public void addMouseMotionListener(MouseMotionListener mouse_motion_listener) {
		
	}
	
	public void removeMouseWheelListener(MouseWheelListener mouse_wheel_listener) {
		
	}
	
	public void removeMouseMotionListener(MouseMotionListener mouse_motion_listener) {

	}	
	
	/**
	 * Returns null, as do getMinimumSize and getMaximumSize, so callers must cope with a null
	 * size.
	 */
	public Dimension getSize() {
		return null;
	}
	
	public void removeMouseListener(MouseListener mouse_listener) {
		
	}
	
	public void setMaximumSize(Dimension use_component) {
		
	}
	
	/**
	 * Empty, so nothing is drawn here unless a subclass overrides it.
	 */
	protected void paintComponent(Graphics g) {
		
	}
	
	public void removeNotify() {
		
	}
	
	public Dimension getMinimumSize() {
		return null;
	}
	
	public Dimension getMaximumSize() {
		return null;
	}
	
	public void revalidate() {
		
	}
	
	public void setMinimumSize(Dimension minimum) {
		
	}
	
	public void setPreferredSize(Dimension size_as_int) {
		
	}
}
