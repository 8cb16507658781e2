package lt.selmera.chart.style;

import java.util.EventListener;

/**
 * Told when a stylesheet, or one key of it, changes.
 */
public interface StylesheetListener extends EventListener {
	void stylesheetChanged(Stylesheet stylesheet);

	void stylesheetKeyChanged(Stylesheet stylesheet, Key key);
}
