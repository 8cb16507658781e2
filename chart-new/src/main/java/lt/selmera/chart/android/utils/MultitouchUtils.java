package lt.selmera.chart.android.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Multitouch-related utilities
 */
public final class MultitouchUtils {
	
	private MultitouchUtils() {
	}
	
	/**
	 * Gets distance between the MotionEvent point with the smallest
	 * coordinate and the point with the largest coordinate.
	 * 
	 * @param event motion event to work with
	 * @return distance between two touch points
	 */
	public static float getTouchEdgeDistance(MotionEvent event) {
		// Both indices start at 0, so with one pointer the distance is 0.
		int i1 = 0;
		int i2 = 0;
		
		final int pointers = event.getPointerCount();
		
		float min = Float.MAX_VALUE;
		// Float.MIN_VALUE is the smallest positive float, so only a coordinate above it can raise
		// max.
		float max = Float.MIN_VALUE;
		for(int i = 0; i < pointers; i++) {
			float x = event.getX(i);
			float y = event.getY(i);

			// A pointer that lowers min is not checked against max in the same pass.
			if(x < min || y < min) {
				i1 = i;
				min = x < y ? x : y;
			}else {
				if(x > max || y > max) {
					i2 = i;
					max = x > y ? x : y;
				}
			}
		}
		
		float x1 = event.getX(i1);
		float y1 = event.getY(i1);
		float x2 = event.getX(i2);
		float y2 = event.getY(i2);
		
		return AndroidUtils.distance(x1, y1, x2, y2);
	}
	
	/**
	 * Calculates center point of all touches in MotionEvent
	 * and writes it in temporary variable created before.
	 * 
	 * @param event event to get touches from;
	 * @param writeTo where to write center point
	 */
	public static void setTouchCenter(MotionEvent event, PointF writeTo) {
		int pointers = event.getPointerCount();
		
		float xSum = 0f;
		float ySum = 0f;
		for(int i = 0; i < pointers; i++) {
			xSum += event.getX(i);
			ySum += event.getY(i);
		}

		// With zero pointers both sums are 0 and the division yields NaN.
		writeTo.set(xSum / pointers, ySum / pointers);
	}

}
