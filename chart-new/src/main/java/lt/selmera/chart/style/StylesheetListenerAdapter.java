package lt.selmera.chart.style;

/**
 * A stylesheet listener that ignores both events; override the one needed.
 */
public abstract class StylesheetListenerAdapter implements StylesheetListener {
	public void stylesheetChanged(Stylesheet stylesheet) {
	}

	public void stylesheetKeyChanged(Stylesheet stylesheet, Key key) {
	}
}
