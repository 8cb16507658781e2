package lt.selmera.chart.engine;

import lt.selmera.chart.style.Style;

/**
 * Something a chart holds and draws: a series, grid, axis, marker line.
 */
public interface ChartObject {

	void setChart(Chart chart);

	Chart<? extends Projector> getChart();

	/**
	 * Drawing order inside the chart (AbstractChartObject's *_SORT_POSITION).
	 */
	int getSortPosition();

	void layout(AbstractGraphics g);

	void draw(AbstractGraphics g);

	Style getStyle();

	void dispose();
}
