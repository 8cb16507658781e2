/*
 * Adapts one java.awt component to the chart's Component. The constructor registers the bridge as
 * that component's mouse, motion and wheel listener and adds a resize listener, so from then on
 * each AWT event is copied into the matching chart event with the bridge as source and handed to
 * dispatchEvent. Size, bounds, showing state and repaint read or act on the AWT component live,
 * and setCursor sets both the chart's cursor and the AWT one.
 */
package lt.selmera.chart.awt;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Cursor;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.Rectangle;

/**
 * Lets a java.awt component stand as the chart's Component: it turns the AWT mouse events of
 * the component into the chart's mouse events for the listeners the chart's plugins add (and its
 * resizes into the chart's component events), and
 * passes cursor changes back to the component.
 */
public class AwtComponentBridge extends Component implements MouseListener, MouseMotionListener, MouseWheelListener {

	/**
	 * The adapted component, fixed for the bridge's life and returned by awtOf.
	 */
	private final java.awt.Component awt;

	public AwtComponentBridge(java.awt.Component awt) {
		this.awt = awt;
		awt.addMouseListener(this);
		awt.addMouseMotionListener(this);
		awt.addMouseWheelListener(this);
		// Only resizes are forwarded, as COMPONENT_RESIZED events with the bridge as source.
		awt.addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentResized(java.awt.event.ComponentEvent e) {
				dispatchEvent(new lt.selmera.chart.android.stubs.java.awt.event.ComponentEvent(AwtComponentBridge.this,
						lt.selmera.chart.android.stubs.java.awt.event.ComponentEvent.COMPONENT_RESIZED));
			}
		});
	}

	/**
	 * The java.awt component that stands as the chart's component c, or null when c stands on none.
	 */
	public static java.awt.Component awtOf(Component c) {
		// Any other Component, or null, yields null.
		return c instanceof AwtComponentBridge ? ((AwtComponentBridge) c).awt : null;
	}

	private void forward(MouseEvent e) {
		// Id, time, positions, click count, popup flag and button are copied unchanged, since the
		// stub's id numbers (500 to 507) match java.awt's; getModifiersEx supplies the modifier
		// mask.
		dispatchEvent(new lt.selmera.chart.android.stubs.java.awt.event.MouseEvent(this, e.getID(), e.getWhen(),
				e.getModifiersEx(), e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(),
				e.isPopupTrigger(), e.getButton()));
	}

	public void mouseClicked(MouseEvent e) {
		forward(e);
	}

	public void mousePressed(MouseEvent e) {
		forward(e);
	}

	public void mouseReleased(MouseEvent e) {
		forward(e);
	}

	public void mouseEntered(MouseEvent e) {
		forward(e);
	}

	public void mouseExited(MouseEvent e) {
		forward(e);
	}

	public void mouseDragged(MouseEvent e) {
		forward(e);
	}

	public void mouseMoved(MouseEvent e) {
		forward(e);
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		// Wheel events carry the scroll type, amount and rotation; no screen position is passed.
		dispatchEvent(new lt.selmera.chart.android.stubs.java.awt.event.MouseWheelEvent(this, e.getID(), e.getWhen(),
				e.getModifiersEx(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getScrollType(),
				e.getScrollAmount(), e.getWheelRotation()));
	}

	@Override
	public void setCursor(Cursor cursor) {
		super.setCursor(cursor);
		// Null maps to type 0, the default cursor; the stub's type numbers are passed on as
		// java.awt predefined cursor types.
		awt.setCursor(java.awt.Cursor.getPredefinedCursor(cursor == null ? 0 : cursor.getType()));
	}

	@Override
	public Rectangle getBounds() {
		java.awt.Rectangle r = awt.getBounds();
		return new Rectangle(r.x, r.y, r.width, r.height);
	}

	@Override
	public Dimension getSize() {
		return new Dimension(awt.getWidth(), awt.getHeight());
	}

	@Override
	public int getWidth() {
		return awt.getWidth();
	}

	@Override
	public int getHeight() {
		return awt.getHeight();
	}

	@Override
	public boolean isShowing() {
		return awt.isShowing();
	}

	@Override
	public void repaint() {
		awt.repaint();
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		return false;
	}
}
