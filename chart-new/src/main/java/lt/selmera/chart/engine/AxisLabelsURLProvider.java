package lt.selmera.chart.engine;

import java.net.URL;

/**
 * Gives the address an axis label links to.
 */
public interface AxisLabelsURLProvider {
	/**
	 * The URL for a label, or null when it links nowhere.
	 */
	URL getURLForLabel(String label);
}
