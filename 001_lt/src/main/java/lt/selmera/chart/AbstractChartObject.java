package lt.selmera.chart;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The abstract superclass of all charting framework objects. It handles object
 * activation and deactivation calling <code>activate()</code> and
 * <code>deactivate()</code> methods, that should be overridden to perform
 * specific actions. Default implementations of them links object's style to the
 * chart's style, so making it parent stylesheet. For generating cached values
 * <code>layout(Graphics)</code> method is used.
 * 
 */
public abstract class AbstractChartObject implements ChartObject {
	private Chart chart;
	private boolean cleanupOnFinalize = true;

	/**
	 * This stylesheet is available for user customization. If it is changed,
	 * object is automatically invalidated.
	 * 
	 * @see Style
	 */
	public final Style style = new Style();

	/**
	 * Listens for stylesheet events. If some stylesheet is changed, object is
	 * automatically invalidated.
	 */
	private StylesheetListenerAdapter stylesheetListener = new StylesheetListenerAdapter() {
		public void stylesheetChanged(Stylesheet stylesheet) {
			invalidate();
		}
	};

	public AbstractChartObject() {
		// The listener is registered at construction, so any style change calls invalidate(). That
		// does nothing until a chart is set.
		style.addListener(stylesheetListener);
	}

	public void layout(Graphics g) {
	}

	public void invalidate() {
		if (chart() != null) {
			chart().invalidate();
		}
	}

	public void repaint() {
		if (chart() != null) {
			// The chart's hot-spot entries are cleared before the repaint is requested.
			HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
			if (hotSpotMap != null) {
				hotSpotMap.clearEntity(chart());
			}
			chart().repaint();
		}
	}

	public void repaint(Rectangle rect) {
		if (chart() != null) {
			HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
			if (hotSpotMap != null) {
				hotSpotMap.clearEntity(chart());
			}
			chart().repaint(rect);
		}
	}

	public void setChart(Chart chart) {
		// deactivate() runs while the old chart is still set, so overrides can still use chart().
		// Passing the same chart again deactivates and then reactivates.
		if (this.chart != null) {
			deactivate();
		}
		this.chart = chart;
		// activate() runs only after the new chart is stored, because it reads chart(). A null
		// chart leaves the object detached.
		if (this.chart != null) {
			activate();
		}
	}

	public Chart chart() {
		return chart;
	}

	/**
	 * Called when object is activated (one of <code>ChartObject.setChart</code>
	 * methods is called). Sets attached stylesheet as chart's stylesheet's
	 * child. Should be overridden.
	 */
	protected void activate() {
		style.setParentStylesheet(chart().getStyle());
	}

	/**
	 * Called when object is deactivated. Resets attached stylesheet's parent to
	 * the default stylesheet. Should be overridden.
	 */
	protected void deactivate() {
		style.setParentStylesheet(Stylesheet.defaultStylesheet);
	}

	public void cleanup() {
		style.removeListener(stylesheetListener);
		style.cleanup();
		// Clearing the flag stops finalize() from running cleanup a second time.
		cleanupOnFinalize = false;
	}

	protected void finalize() throws Throwable {
		if (cleanupOnFinalize) {
			cleanup();
		}
	}

	public static int objectCount = 0;

}
