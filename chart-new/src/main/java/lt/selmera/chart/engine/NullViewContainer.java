/*
 * Container for a view that is never shown: every listener add or remove is dropped, repaint and
 * revalidate do nothing, and lookups give null or maps that record nothing.
 */
package lt.selmera.chart.engine;

import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;
import lt.selmera.chart.events.GestureListener;
import lt.selmera.chart.events.MultitouchListener;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The container of a view that is shown nowhere: listeners are dropped, repaints ignored.
 */
public class NullViewContainer implements ViewContainer {
	private static final long serialVersionUID = 1L;

	/**
	 * The class keeps no state, so one instance serves every view.
	 */
	public static final NullViewContainer instance = new NullViewContainer();

	public AbstractGraphics getUpdateGraphics() {
		// No graphics, component or view is offered, so callers must handle null here.
		return null;
	}

	public Component getComponent() {
		return null;
	}

	public void repaint(Rectangle2D bb) {
	}

	public void revalidate() {
	}

	public HotSpotMap getHotSpotMap() {
		// Returns the maps that record nothing rather than null, so drawing code can map entities
		// without a check, and lookups simply find nothing.
		return NullHotSpotMap.instance;
	}

	public ChartObjectsMap getChartObjectsMap() {
		return NullChartObjectsMap.getInstance();
	}

	public void addMouseListener(MouseListener l) {
	}

	public void addMouseWheelListener(MouseWheelListener l) {
	}

	public void addGestureListener(GestureListener l) {
	}

	public void addMultitouchListener(MultitouchListener l) {
	}

	public void removeMouseListener(MouseListener l) {
	}

	public void addMouseMotionListener(MouseMotionListener l) {
	}

	public void removeMouseMotionListener(MouseMotionListener l) {
	}

	public void removeMouseWheelListener(MouseWheelListener l) {
	}

	public void removeGestureListener(GestureListener l) {
	}

	public void removeMultitouchListener(MultitouchListener l) {
	}

	public View getView() {
		return null;
	}

	/**
	 * Ignored; the chart objects map stays the one that records nothing either way.
	 */
	public void setChartObjectMapEnabled(boolean flag) {
	}
}
