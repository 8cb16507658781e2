package lt.selmera.chart.events;

import java.util.EventListener;

/**
 * Told of touch gestures (taps, flings, scrolls) on a chart container.
 */
public interface GestureListener extends EventListener {
	void gesture(GestureEvent event);
}
