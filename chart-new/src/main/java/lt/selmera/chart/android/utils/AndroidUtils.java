package lt.selmera.chart.android.utils;

/**
 * Small helpers for touch handling.
 */
public final class AndroidUtils {
	private AndroidUtils() {
	}

	/**
	 * Distance between (x1, y1) and (x2, y2).
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1, dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
