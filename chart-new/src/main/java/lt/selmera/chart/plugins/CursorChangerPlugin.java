/*
 * Swaps the chart component's cursor while a mouse press counts as a scroll or zoom gesture, and
 * puts back the earlier cursor on release. activate registers the plugin as a mouse listener on
 * the chart container. mousePressed saves the current cursor in tmpCursor and sets
 * handlingMosuePress. mouseReleased restores the saved cursor only while that flag is set, then
 * clears it.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.android.stubs.java.awt.Cursor;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.math.geom.Point2D;

public class CursorChangerPlugin extends AbstractChartPlugin<AbstractChart<?,?>> implements MouseListener{

	private static final long serialVersionUID = 8738998088459187976L;
	/**
	 * Cursor shown during a scroll press; setDefaultScrollMask replaces it and rejects null.
	 */
	private Cursor defaultScrollMask = new Cursor(Cursor.HAND_CURSOR);
	private Cursor defaultZoomMask = new Cursor(Cursor.CROSSHAIR_CURSOR);
	private Cursor tmpCursor;
	private boolean handlingMosuePress;
	
	/**
	 * Returns the scroll cursor, the same object that setDefaultScrollMask replaces.
	 */
	public Cursor getDefaultSelectionCursor() {
		return defaultScrollMask;
	}
	
	public void setDefaultScrollMask(Cursor defaultSelectionMask) {
		if(defaultSelectionMask == null){
			throw new IllegalArgumentException("Cursor cannot be null");
		}
		this.defaultScrollMask = defaultSelectionMask;
	}
	
	@Override
	public void deactivate() {
		this.getChart().getContainer().removeMouseListener(this);
	}
	
	@Override
	public void activate() {
		this.getChart().getContainer().addMouseListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {
		if(handlingMosuePress){
			getChart().getContainer().getComponent().setCursor(tmpCursor);
			handlingMosuePress = false;
		}
	}

	public void mousePressed(MouseEvent e) {	
		Point p = e.getPoint();
		// A press counts as scroll only if every bit of the style flag is held; a flag of 0 makes
		// (x & 0) == 0 true, so any press would match.
		int scrollFlag = getChart().getStyle().getFlag(".", "scrollModifiers");
		boolean scroll = ((e.getModifiersEx() & scrollFlag) == scrollFlag);
		int zoomFlag = getChart().getStyle().getFlag(".", "zoomModifiers");
		boolean zoom = ((e.getModifiersEx() & zoomFlag) == zoomFlag);
		
		// Because && binds tighter than ||, the projection-area test applies only to the consumed
		// zoom case; an unconsumed scroll press qualifies anywhere on the component.
		if((!e.isConsumed() && scroll)||
		   (e.isConsumed() && zoom)&& this.getChart().projector().getProjectionAreaReference().contains(new Point2D(p.x, p.y))){
			
			tmpCursor = getChart().getContainer().getComponent().getCursor();
			if(scroll){
				getChart().getContainer().getComponent().setCursor(defaultScrollMask);
			}
			// When both flags match, the zoom cursor is set last, so it is the one shown.
			if(zoom){
				getChart().getContainer().getComponent().setCursor(defaultZoomMask);
			}
			handlingMosuePress = true;
		}
	}
	
}
