package lt.selmera.chart.engine;

/**
 * Adds behaviour (zoom, tool tips...) to a chart it is installed in.
 */
public interface ChartPlugin<ChartType extends Chart<?>> {
	void install(ChartType chart);

	void uninstall(ChartType chart);

	/**
	 * Paints the plugin's own decoration over the chart.
	 */
	void paint(AbstractGraphics g);

	/**
	 * Called before the chart is laid out, so the plugin can adjust it.
	 */
	void adjustChart();
}
