package lt.selmera.chart.legend;

/**
 * How a legend arranges its entries: packed in rows, one per line across the chart, or in a grid.
 */
public enum LegendLayout {
	COMPACT_LAYOUT, EXPANDED_LAYOUT, GRID_LAYOUT;
}
