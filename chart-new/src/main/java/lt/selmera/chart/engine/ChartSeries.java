package lt.selmera.chart.engine;

/**
 * A data series of a chart: an entity that tells the legend its entries.
 */
public interface ChartSeries extends ChartEntity {
	LegendEntry[] createLegendEntries();
}
