/*
 * Turns Android touch events on an AndroidChart view into AWT-style MouseEvent, MultitouchEvent
 * and GestureEvent objects dispatched to the chart's component. onTouch first passes each event to
 * a GestureDetector that reports back to this object's tap, long-press and fling callbacks. If the
 * detector does not claim the event, a three-state machine runs: a down starts single touch, a
 * second pointer far enough away switches to multitouch, and lifting one of two pointers drops
 * back to single touch. Position, pinch distance and state are held in fields between events. The
 * chart field is set on each onTouch call before any callback uses it.
 */
package lt.selmera.chart.android.utils;

import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import lt.selmera.chart.android.AndroidChart;
import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.events.GestureEvent;
import lt.selmera.chart.events.MultitouchEvent;

/**
 * Handles Android view touch events by simulating AWT Mouse* 
 * events and conducting gestures recognition.
 */
public class TouchHandlerAWT extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	
	private static final String LOG_TAG = "TouchHandler";
	
	private static final int NO_TOUCH = 0;
	private static final int SINGLE_TOUCH = 1;
	private static final int MULTI_TOUCH = 2;
	
	/**
	 * Multitouch starts only when the edge distance between pointers exceeds this many pixels;
	 * closer pointers leave the current state unchanged.
	 */
	private static float MIN_MULTITOUCH_DISTANCE = 20f;
	/**
	 * Moves and pinch changes of this size or less are ignored.
	 */
	private static float CHANGE_THRESHOLD = 5f;
	
	private int currentTouchState = NO_TOUCH;
	/**
	 * The last dispatched single-touch point. Because the threshold is measured from it, small
	 * moves add up: from (100,100), a move to (103,103) is 4.24 away and ignored, while (104,104)
	 * is 5.66 away and dispatched.
	 */
	private PointF touchCurrent = new PointF();
	private PointF touchCenter = new PointF();
	/**
	 * The edge distance at the last dispatched pinch, used as the baseline for the next
	 * comparison.
	 */
	private float multitouchDistanceCurrent;
	private GestureDetector gestureDetector = new GestureDetector(this);
	private AndroidChart chart;
	
	private void singleTouchChange(MotionEvent event) {
		if(!(AndroidUtils.distance(
				event.getX(), event.getY(), touchCurrent.x, touchCurrent.y) > CHANGE_THRESHOLD)) {
			return;
		}
		touchCurrent.set(event.getX(), event.getY());
		Component chartComponent = chart.getComponent();
		chartComponent.dispatchEvent(new MouseEvent(chartComponent, MouseEvent.MOUSE_DRAGGED, 
				(int) event.getEventTime(), MouseEvent.BUTTON1_DOWN_MASK, (int) touchCurrent.x, (int) touchCurrent.y, 
				1, false));
		Log.i(LOG_TAG, "Single touch drag");
	}
	
	private void multitouchChange(MotionEvent event) {
		float newDistance = MultitouchUtils.getTouchEdgeDistance(event);
		
		// With a baseline of 100, a new distance of 104 is ignored, while 106 is dispatched and
		// becomes the new baseline.
		if(!(Math.abs(newDistance - multitouchDistanceCurrent) > CHANGE_THRESHOLD)) {
			return;
		}
		
		MultitouchUtils.setTouchCenter(event, touchCenter);
		
		Component chartComponent = chart.getComponent();
		chartComponent.dispatchEvent(new MultitouchEvent(chartComponent, MouseEvent.MOUSE_DRAGGED, 
				(int) event.getEventTime(), (int) touchCenter.x, (int) touchCenter.y, 
				MultitouchUtils.getTouchEdgeDistance(event)));
		Log.i(LOG_TAG, "Multi touch drag");
		
		// The baseline is updated only after a dispatch, so skipped changes keep comparing against
		// the older distance.
		multitouchDistanceCurrent = newDistance;
	}
	
	private void startSingleTouch(float x, float y, int eventTime) {
		Component chartComponent = chart.getComponent();
		touchCurrent.set(x, y);
		chartComponent.dispatchEvent(new MouseEvent(chartComponent, MouseEvent.MOUSE_PRESSED, 
				eventTime, 1024, (int) touchCurrent.x, (int) touchCurrent.y, 
				1, false));
		currentTouchState = SINGLE_TOUCH;
		Log.i(LOG_TAG, "Single touch start");
	}
	
	private void startSingleTouch(MotionEvent event) {
		startSingleTouch(event.getX(), event.getY(), (int) event.getEventTime());
	}
	
	private void stopSingleTouch(MotionEvent event) {
		Component chartComponent = chart.getComponent();
		touchCurrent.set(event.getX(), event.getY());
		chartComponent.dispatchEvent(new MouseEvent(chartComponent, MouseEvent.MOUSE_RELEASED, 
				(int) event.getEventTime(), 0, (int) touchCurrent.x, (int) touchCurrent.y, 
				1, false));
		currentTouchState = NO_TOUCH;
		Log.i(LOG_TAG, "Single touch stop");
	}
	
	private void startMultitouch(MotionEvent event) {
		// Further pointers landing during a multitouch are ignored.
		if(currentTouchState == MULTI_TOUCH) {
			return;
		}
		
		multitouchDistanceCurrent = MultitouchUtils.getTouchEdgeDistance(event);
		if(multitouchDistanceCurrent > MIN_MULTITOUCH_DISTANCE) {
			Component chartComponent = chart.getComponent();
			int time = (int) event.getEventTime();
			// Read before touchCurrent is overwritten, so the release is reported at the last
			// dispatched single-touch position.
			int x = (int) touchCurrent.x;
			int y = (int) touchCurrent.y;
			
			if(currentTouchState == SINGLE_TOUCH) {
				touchCurrent.set(event.getX(), event.getY());
				chartComponent.dispatchEvent(new MouseEvent(chartComponent, MouseEvent.MOUSE_RELEASED, 
						time, 0, x, y, 1, false));
			}
			
			MultitouchUtils.setTouchCenter(event, touchCenter);
			chartComponent.dispatchEvent(new MultitouchEvent(chartComponent, MouseEvent.MOUSE_PRESSED, 
					time, (int) touchCenter.x, (int) touchCenter.y, MultitouchUtils.getTouchEdgeDistance(event)));
			
			currentTouchState = MULTI_TOUCH;
			Log.i(LOG_TAG, "Multi touch start");
		}
	}
	
	private void stopMultitouch(MotionEvent event) {
		int count = event.getPointerCount();

		// Only a running multitouch is released here; otherwise the current touch is kept.
		if(currentTouchState != MULTI_TOUCH) {
			return;
		}

		// At ACTION_POINTER_UP the count still includes the lifting pointer. With three or more
		// pointers, one lifting keeps the multitouch going without resetting the baseline.
		if(count > 2) {
			return;
		}

		// The pointer index of the finger going up; the other of the two pointers carries on the
		// touch, so index 0 gives 1 and index 1 gives 0.
		int removed = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int idPassToSingle = removed == 0 ? 1 : 0;
		
		Component chartComponent = chart.getComponent();
		int eventTime = (int) event.getEventTime();
		
		// The centre and distance still include the lifting pointer.
		MultitouchUtils.setTouchCenter(event, touchCenter);
		chartComponent.dispatchEvent(new MultitouchEvent(chartComponent, MouseEvent.MOUSE_RELEASED, 
				eventTime, (int) touchCenter.x, (int) touchCenter.y, MultitouchUtils.getTouchEdgeDistance(event)));
		currentTouchState = NO_TOUCH;
		
		if(count == 2){
			// The remaining finger resumes a single touch with a fresh press at its position.
			startSingleTouch(event.getX(idPassToSingle), event.getY(idPassToSingle), eventTime);
			Log.i(LOG_TAG, "Multi touch became single touch");
		}else{
			Log.i(LOG_TAG, "Multitouch stop");
		}
	}
	
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Component chartComponent = chart.getComponent();
		int x = (int) e.getX();
		int y = (int) e.getY();
		chartComponent.dispatchEvent(new GestureEvent(chartComponent, GestureEvent.SINGLE_TAP, (int) e.getEventTime(), 
				x, y, x, y, 0f, 0f));
		Log.i(LOG_TAG, "Single tap gesture");
		// Returning false leaves the event unclaimed by the detector, so onTouch still runs the
		// state machine for it.
		return false;
	}
	
	public boolean onDoubleTap(MotionEvent e) {
		Component chartComponent = chart.getComponent();
		int x = (int) e.getX();
		int y = (int) e.getY();
		chartComponent.dispatchEvent(new GestureEvent(chartComponent, GestureEvent.DOUBLE_TAP, (int) e.getEventTime(), 
				x, y, x, y, 0f, 0f));
		Log.i(LOG_TAG, "Double tap gesture");
		return false;
	}
	
	public void onLongPress(MotionEvent e) {
		Component chartComponent = chart.getComponent();
		int x = (int) e.getX();
		int y = (int) e.getY();
		chartComponent.dispatchEvent(new GestureEvent(chartComponent, GestureEvent.LONG_PRESS, (int) e.getEventTime(), 
				x, y, x, y, 0f, 0f));
		Log.i(LOG_TAG, "Long press gesture");
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Component chartComponent = chart.getComponent();
		// The start point comes from the first event, and the end point and time come from the
		// second.
		chartComponent.dispatchEvent(new GestureEvent(chartComponent, GestureEvent.FLING, (int) e2.getEventTime(), 
				(int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY));
		Log.i(LOG_TAG, "Fling gesture " + velocityX + " " + velocityY);
		return false;
	}
	
	public boolean onTouch(View view, MotionEvent event) {
		// Events on views other than AndroidChart are not consumed.
		if(!(view instanceof AndroidChart)) {
			return false;
		}
		chart = (AndroidChart) view;
		
		if(gestureDetector.onTouchEvent(event)) {
			return true;
		}else{
			// ACTION_MASK strips the pointer index bits so that pointer up and down events match
			// their cases.
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				startSingleTouch(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startMultitouch(event);
				break;
			case MotionEvent.ACTION_UP:
				stopSingleTouch(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				stopMultitouch(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel ends whichever touch is active with a release event; with no touch
				// active, nothing is sent.
				if(currentTouchState == SINGLE_TOUCH) {
					stopSingleTouch(event);
				}else if(currentTouchState == MULTI_TOUCH) {
					Component chartComponent = chart.getComponent();
					MultitouchUtils.setTouchCenter(event, touchCenter);
					chartComponent.dispatchEvent(new MultitouchEvent(chartComponent, MouseEvent.MOUSE_RELEASED, 
							(int) event.getEventTime(), (int) touchCenter.x, (int) touchCenter.y, 
							MultitouchUtils.getTouchEdgeDistance(event)));
					currentTouchState = NO_TOUCH;
					Log.i(LOG_TAG, "Multitouch cancel");
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(currentTouchState == SINGLE_TOUCH) {
					singleTouchChange(event);
				}else if(currentTouchState == MULTI_TOUCH) {
					multitouchChange(event);
				}
				break;
			}
			// Every event on a chart view is consumed, including ones the state machine ignores.
			return true;
		}
	}
	
	public boolean isTouching() {
		return currentTouchState != NO_TOUCH;
	}
	
}
