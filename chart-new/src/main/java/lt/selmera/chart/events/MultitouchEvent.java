package lt.selmera.chart.events;

import lt.selmera.chart.android.stubs.java.awt.Component;

/**
 * Multitouch extended {@link TouchEvent}
 * Touch center point location and maximum touch distance
 */
public class MultitouchEvent extends TouchEvent {
	//--------------------------------------------------------------------------
	private static final long serialVersionUID = -4005965985539815013L;
	
	//--------------------------------------------------------------------------
	
	private float touchDistance;
	
	//--------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * @param component source component
	 * @param id event ID
	 * @param when event occurrence time
	 * @param x screen x-coordinate
	 * @param y screen y-coordinate
	 * @param touchDistance maximum possible touch distance
	 */
	public MultitouchEvent(Component component, int id, long when, int x, int y, float touchDistance) {
		// The superclass location holds the touch center, so getTouchCenterX/Y and getX/getY
		// always agree.
		super(component, id, when, x, y);
		this.touchDistance = touchDistance;
	}
	
	//--------------------------------------------------------------------------

	/**
	 * Get maximum possible touch distance
	 */
	public float getTouchMaxDistance() {
		// This returns the constructor value unchanged. It is neither computed nor range checked
		// here.
		return touchDistance;
	}
	
	/**
	 * Get touch center X coordinate
	 */
	public int getTouchCenterX() {
		return getX();
	}
	
	/**
	 * Get touch center Y coordinate
	 */
	public int getTouchCenterY() {
		return getY();
	}
	
}
