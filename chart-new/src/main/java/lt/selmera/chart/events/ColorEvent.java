package lt.selmera.chart.events;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * Color change event
 * @see ColorEvents
 */
public class ColorEvent implements AbstractEvent {
	//--------------------------------------------------------------------------
	
	/**
	 * Color event type enum
	 */
	public enum ColorEvents {
		/** Color event type enum */
		BACKGROUND_CHANGED,
		/** Color event type enum */
		FOREGROUND_CHANGED,
		/** Color event type enum */
		COLOR_CHANGED;
	}
	
	//--------------------------------------------------------------------------
	
	/** Old color */
	private Color oldColor;
	/** New color */
	private Color newColor;
	/** Event type */
	private ColorEvents event;
	
	//--------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * @param oldColor color before event
	 * @param newColor color after event
	 * @param event event type
	 */
	public ColorEvent(Color oldColor, Color newColor, ColorEvents event) {
		// Both colors are stored as given, with no null check, so either may be null.
		this.oldColor = oldColor;
		this.newColor = newColor;
		this.event = event;
	}

	//--------------------------------------------------------------------------

	/**
	 * Get old color
	 * @return old color
	 */
	public Color getOldColor() {
		return oldColor;
	}
	
	/**
	 * Get new color
	 * @return new color
	 */
	public Color getNewColor() {
		return newColor;
	}

	/**
	 * Get event type
	 * @return event type
	 * @see ColorEvents
	 */
	public Enum<?> getType() {
		// This returns the ColorEvents constant typed as Enum<?>. Callers compare it with
		// ColorEvents values or cast it back.
		return event;
	}
	
}
