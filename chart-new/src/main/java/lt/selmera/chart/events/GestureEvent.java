package lt.selmera.chart.events;

import lt.selmera.chart.android.stubs.java.awt.Component;

/**
 * Chart gesture event
 */
public class GestureEvent extends TouchEvent {
	//--------------------------------------------------------------------------
	private static final long serialVersionUID = 2507337319440431723L;
	
	//--------------------------------------------------------------------------
	/** {@linkplain GestureEvent} event flag - double tap */
	public static final int DOUBLE_TAP = 304161297;
	/** {@linkplain GestureEvent} event flag - single tap */
	public static final int SINGLE_TAP = 304161298;
	/** {@linkplain GestureEvent} event flag - fling */
	public static final int FLING = 304161299;
	/** {@linkplain GestureEvent} event flag - long press */
	public static final int LONG_PRESS = 304161300;
	
	//--------------------------------------------------------------------------
	
	private int gestureId;
	/**
	 * The begin point is kept here because the superclass location holds only the end point.
	 */
	private int beginX;
	private int beginY;
	private int endX;
	private int endY;
	/**
	 * The meaning of this value depends on the gesture, for example velocity for a fling. No unit
	 * or range is enforced here.
	 */
	private float changeParamX;
	private float changeParamY;
	
	//--------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * @param component source component
	 * @param gestureId gesture ID
	 * @param when event occurrence time
	 * @param beginX gesture begin X coordinate
	 * @param beginY gesture begin Y coordinate
	 * @param endX gesture end X coordinate
	 * @param endY gesture end Y coordinate
	 * @param changeParamX change parameter (velocity or distance)
	 * @param changeParamY change parameter (velocity or distance)
	 */
	public GestureEvent(Component component, int gestureId, long when, int beginX, int beginY, int endX, int endY,
			float changeParamX, float changeParamY) {
		// Every gesture passes the fixed id MOUSE_MOVED and its end point to the superclass, so
		// getX()/getY() report the end point. The gesture kind is kept only in gestureId.
		super(component, MOUSE_MOVED, when, endX, endY);
		this.gestureId = gestureId;
		this.changeParamX = changeParamX;
		this.changeParamY = changeParamY;
		this.beginX = beginX;
		this.beginY = beginY;
		this.endX = endX;
		this.endY = endY;
	}
	
	/**
	 * Constructor
	 * @param component source component
	 * @param gestureId gesture ID
	 * @param when event occurrence time
	 * @param endX gesture end X coordinate
	 * @param endY gesture end Y coordinate
	 */
	public GestureEvent(Component component, int gestureId, long when, int endX, int endY) {
		// This is a point gesture: begin equals end and the change values are zero. For example, a
		// tap at (40, 60) reports begin (40, 60), end (40, 60) and change 0, 0.
		this(component, gestureId, when, endX, endY, endX, endY, 0, 0);
	}
	
	//--------------------------------------------------------------------------
	/** Get gesture ID */
	public int getGestureId() {
		return gestureId;
	}

	/** Get gesture begin X coordinate */
	public int getBeginX() {
		return beginX;
	}

	/** Get gesture begin Y coordinate */
	public int getBeginY() {
		return beginY;
	}

	/** Get gesture end X coordinate (same as {@link #getX()}) */
	public int getEndX() {
		return endX;
	}

	/** Get gesture end Y coordinate (same as {@link #getY()}) */
	public int getEndY() {
		return endY;
	}

	/** Get X axis change parameter (e.g. velocity for fling, distance traveled while scrolling) */
	public float getChangeParamX() {
		return changeParamX;
	}

	/** Get Y axis change parameter (e.g. velocity for fling, distance traveled while scrolling) */
	public float getChangeParamY() {
		return changeParamY;
	}
}
