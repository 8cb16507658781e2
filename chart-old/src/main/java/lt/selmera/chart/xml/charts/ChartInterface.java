package lt.selmera.chart.xml.charts;

import lt.selmera.chart.swing.JChartPanel;

/**
 * A factory that builds the chart panel of one chart definition.
 */
public interface ChartInterface {

	/**
	 * @return the chart panel built from the chart definition
	 */
	JChartPanel getChart();
}
