/*
 * Supplies the URL to open for an axis label's text.
 */
package lt.selmera.chart.chart2D;

import java.net.URL;

public interface AxisLabelsURLProvider {
	public URL getURLForLabel(String label);
}
