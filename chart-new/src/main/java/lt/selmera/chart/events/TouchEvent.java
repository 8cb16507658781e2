/*
 * Wraps a touch point and its time as a mouse event, so touch input can travel through the
 * existing mouse-event types.
 */
package lt.selmera.chart.events;

import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;

/**
 * Event for handling touch events
 */
public class TouchEvent extends MouseEvent{
	private static final long serialVersionUID = -6762458106857601849L;

	public static boolean toggleState = false;
	
	public TouchEvent( Component source, int id, long when, int x, int y ){
		// Fixed zeros and false fill the remaining mouse fields.
		super( source, id, when, 0, x, y, 0, false );
	}
}
