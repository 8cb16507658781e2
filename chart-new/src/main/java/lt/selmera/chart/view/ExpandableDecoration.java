package lt.selmera.chart.view;

/**
 * A decoration of a chart (title, legend) that may stretch to the chart's full width or height.
 */
public interface ExpandableDecoration {
	boolean isHorizontallyExpandable();

	boolean isVerticallyExpandable();
}
